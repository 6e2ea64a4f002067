/*
 * Email address field: uses the email-address text input variation and, in read-only mode, shows a
 * send button that opens a mail app addressed to the stored value.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

public class Email extends Field {

	private static final long serialVersionUID = 5274260799657194977L;
    private ImageView sendEmail;

    public Email(Callback callback, Activity activity) {
		super(callback, activity);
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.Email;
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	}

    @Override
    protected void postConstruct() {
        super.postConstruct();

        // The shared main_action view becomes the send button, tinted with the theme accent
        // colour.
        sendEmail = (ImageView) tableRow.findViewById(R.id.main_action);
        sendEmail.setImageResource(R.drawable.ic_send_email);
        sendEmail.setColorFilter(ThemeUtils.getThemeAccentColor(activity));
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the stored content, not the displayed text; null content launches
                    // nothing, and a CryptoException only prints its stack trace.
                    String email = getFieldValue().getStringContent();
                    if (email != null) {
                        UIUtils.launchMailActivity(email, activity);
                    }
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void refreshUI() {
        // The send button is visible only in read-only mode with non-empty text, and hidden while
        // editing.
        if (!isEditable) {
            sendEmail.setVisibility(getEditText().getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            sendEmail.setVisibility(View.GONE);
        }

        super.refreshUI();
    }
}
