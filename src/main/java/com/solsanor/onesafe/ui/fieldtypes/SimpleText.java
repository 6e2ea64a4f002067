/*
 * A basic text field: the base Field does all the work, and this class only reports the SimpleText
 * type and asks for ordinary text input.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;

import com.solsanor.onesafe.persistence.FieldType;

public class SimpleText extends Field {
    private static final long serialVersionUID = 7706977088645805994L;

    public SimpleText(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.SimpleText;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
