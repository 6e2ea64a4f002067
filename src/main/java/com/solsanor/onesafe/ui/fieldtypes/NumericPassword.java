/*
 * A password field limited to digits and spaces, which opts out of the password generator by
 * returning false from requiresPasswordGenerator.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;

import com.solsanor.onesafe.persistence.FieldType;

public class NumericPassword extends Password {
	private static final long serialVersionUID = 5470452332061371433L;

    public NumericPassword(Callback callback, Activity activity) {
        super(callback, activity);

        // Set after the Password constructor returns, so it replaces whatever key listener was in
        // place.
        getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789" + " "));
    }

    @Override
	public FieldType getFieldType() {
		return FieldType.NumericPassword;
	}

	@Override
	protected int getInputType() {
		return (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

    protected boolean isDigitOnly() {
        return true;
    }

    @Override
    protected boolean requiresPasswordGenerator() {
        return false;
    }
}
