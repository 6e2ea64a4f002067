/*
 * Warning shown when the licence check refuses the app (LicenseEnforcingActivity.dontAllow): no
 * purchase of the app was found. Shown under the tag "modal", so a lock removes it like every modal.
 */
package com.solsanor.onesafe.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;

public class LicenseWarningDialog extends DialogFragment {

    /**
     * Builds the warning; the user closes it with OK.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.warning)
                .iconRes(R.drawable.warning_logo)
                .content(R.string.no_purchase_trace)
                .positiveText(R.string.ok)
                .build();
    }
}
