/*
 * Field type that reports FieldType.AlphaNumericID and, right after Field's construction, sets the
 * edit text to the ordinary text input class returned by getInputType.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;

import com.solsanor.onesafe.persistence.FieldType;

public class AlphaNumericID extends Field {

    private static final long serialVersionUID = -3413739374947781780L;

    public AlphaNumericID(Callback callback, Activity activity) {
        super(callback, activity);
        getEditText().setInputType(getInputType());
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.AlphaNumericID;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
