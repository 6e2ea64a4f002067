/*
 * A text field that reports the UserName type. Its input type combines the text class with the
 * person-name variation, and all other behaviour comes from the base Field.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;

import com.solsanor.onesafe.persistence.FieldType;

public class UserName extends Field {
    private static final long serialVersionUID = 3222508057813710042L;

    public UserName(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.UserName;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    }
}
