/*
 * Shows a phone number with a call icon in the row's main_action slot. Tapping the icon reads the
 * decrypted field content and, when it is not null, hands it to UIUtils.launchCallActivity.
 * refreshUI shows the icon only in read-only mode, only when text is present, and only on devices
 * that report telephony; it hides the icon while editing.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

public class PhoneNumber extends Field {
    private static final long serialVersionUID = 8691407183719677845L;
    private ImageView phoneCall;

    public PhoneNumber(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.PhoneNumber;
    }

    @Override
    protected void postConstruct() {
        super.postConstruct();

        phoneCall = (ImageView) tableRow.findViewById(R.id.main_action);

        phoneCall.setImageResource(R.drawable.ic_phone);
        phoneCall.setColorFilter(ThemeUtils.getThemeAccentColor(activity));

        // A CryptoException while reading the content prints the trace and places no call.
        phoneCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    final String value = getFieldValue().getStringContent();

                    if (value != null) {
                        UIUtils.launchCallActivity(value, activity);
                    }
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On a device without telephony, the read-only branch leaves the icon's visibility as it was.
     * The icon is updated before the base refresh runs.
     */
    @Override
    public void refreshUI() {
        if (!isEditable) {
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                phoneCall.setVisibility(getEditText().getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            }
        } else {
            phoneCall.setVisibility(View.GONE);
        }
        super.refreshUI();
    }

    @Override
    protected int getInputType() {
        // The phone input class brings up a phone-style keypad.
        return EditorInfo.TYPE_CLASS_PHONE;
    }
}
