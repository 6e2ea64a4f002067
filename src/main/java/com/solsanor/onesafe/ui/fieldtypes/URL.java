/*
 * Web address field with an open-in-browser icon in the row's main_action slot. Tapping the icon
 * decrypts the field content and, if it is not null, passes it to UIUtils.launchBrowserActivity.
 * refreshUI shows the icon only in read-only mode with non-empty text, then runs the base refresh.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

public class URL extends Field {
    private static final long serialVersionUID = -4349489279412360443L;
    private ImageView openWeb;

    public URL(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.Url;
    }

    @Override
    protected void postConstruct() {
        super.postConstruct();

        openWeb = (ImageView) tableRow.findViewById(R.id.main_action);

        openWeb.setImageResource(R.drawable.ic_open_web);
        openWeb.setColorFilter(ThemeUtils.getThemeAccentColor(activity));

        // A CryptoException while reading the content prints the trace and opens nothing.
        openWeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    final String value = getFieldValue().getStringContent();

                    if (value != null) {
                        UIUtils.launchBrowserActivity(value, activity);
                    }
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void refreshUI() {
        // Unlike the phone field, there is no device-feature check: in read-only mode any text
        // shows the icon, while an empty address hides it.
        if (!isEditable) {
            openWeb.setVisibility(getEditText().getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            openWeb.setVisibility(View.GONE);
        }
        super.refreshUI();
    }

    @Override
    protected int getInputType() {
        // URI variation of the text class.
        return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI;
    }
}
