/*
 * A multi-line text field: on top of the base setup, its edit view wraps, shows at least three
 * lines and starts its text at the top.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import com.solsanor.onesafe.persistence.FieldType;

public class LongString extends Field {
	private static final long serialVersionUID = -4317700240380881210L;
	
	public LongString(Callback callback, Activity activity) {
		super(callback, activity);

        // editText stays null when Field's constructor returned early because the activity was
        // null.
        if (getEditText() != null) {
            getEditText().setSingleLine(false);
            getEditText().setMinLines(3);
            getEditText().setGravity(Gravity.TOP);
            getEditText().setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
        }
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.LongString;
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
	}
}
