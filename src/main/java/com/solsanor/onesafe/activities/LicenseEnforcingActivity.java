package com.solsanor.onesafe.activities;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.ui.LicenseWarningDialog;

/**
 * Activity that implements a license checking mechanism.
 */
public class LicenseEnforcingActivity extends LBActivity implements LicenseCheckerCallback {

    private Handler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public void allow(final int policyReason) {
        // Should allow user access.
    }

    @Override
    public void dontAllow(final int policyReason) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // Should not allow access: warn the user.

        // The dialog is shown from the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final LicenseWarningDialog warning = new LicenseWarningDialog();
                warning.show(LicenseEnforcingActivity.this.getFragmentManager(), "modal");
            }
        });
    }

    @Override
    public void applicationError(final int errorCode) {
    }
}
