/*
 * An ID field that opens the numeric keyboard and accepts only digits and spaces.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;

import com.solsanor.onesafe.persistence.FieldType;

public class NumericID extends Field {
	private static final long serialVersionUID = 8597396743342414182L;
	
	public NumericID(Callback callback, Activity activity) {
		super(callback, activity);
		
		// Space is accepted alongside digits, matching the space separators a mask may insert.
		getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789" + " "));
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.NumericID;
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
