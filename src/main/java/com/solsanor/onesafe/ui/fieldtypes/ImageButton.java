/*
 * A field that never shows: after the base setup and after every refreshUI it hides the label, the
 * edit text and the whole row.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.solsanor.onesafe.persistence.FieldType;

public class ImageButton extends Field {
    private static final long serialVersionUID = -6353752868406240561L;

    public ImageButton(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.ImageButton;
    }

    @Override
    protected void postConstruct() {
        super.postConstruct();

        label.setVisibility(View.GONE);
        getEditText().setVisibility(View.GONE);
        tableRow.setVisibility(View.GONE);
    }

    @Override
    public void refreshUI() {
        // super.refreshUI can make the row visible when its text is non-empty or added is set, so
        // the hiding is repeated after it.
        super.refreshUI();

        // always gone
        label.setVisibility(View.GONE);
        getEditText().setVisibility(View.GONE);
        tableRow.setVisibility(View.GONE);
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_TEXT_VARIATION_URI;
    }
}
