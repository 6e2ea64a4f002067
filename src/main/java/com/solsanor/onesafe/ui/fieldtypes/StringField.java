/*
 * A text field that reports the String field type. Unlike SimpleText, it adds the no-suggestions
 * flag to its input type, so the keyboard offers no word completions.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;

import com.solsanor.onesafe.persistence.FieldType;

public class StringField extends Field {
    private static final long serialVersionUID = -839935992109838673L;

    public StringField(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.String;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    }
}
