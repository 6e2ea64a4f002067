/*
 * A date field limited to month and year. Values display as MM/yyyy, and editing happens in a
 * MonthYearPicker dialog seeded from the inherited calendar rather than through the keyboard.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.ui.MonthYearPicker;
import com.solsanor.onesafe.utils.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MonthYear extends AbstractDateTimeField {
	private static final long serialVersionUID = -2089059501920349534L;

	protected boolean showCalendar;
    protected MonthYearPicker dateDialog;
    /**
     * Shadows Field.activity and is only set after the super constructor returns, so it is null
     * during postConstruct; showDialog reads this copy.
     */
    private Activity activity;
    public MonthYear(Callback callback, Activity activity) {
        super(callback, activity);
        this.activity = activity;
    }

    @Override
	protected DateFormat getDisplayDateFormatInstance() {
	    return new SimpleDateFormat("MM/yyyy", Locale.getDefault());
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.Date;
	}

	@Override
	protected void postConstruct() {
		super.postConstruct();
	}

    @Override
    protected void showDialog(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so it does not stay over the picker.
        imm.hideSoftInputFromWindow(getEditText().getApplicationWindowToken(), 0);

        dateDialog = new MonthYearPicker(activity);
        dateDialog.build(this);
        // The title is translated from the raw field name, not from the generated resource key
        // that the label uses.
        dateDialog.setTitle(AppUtils.getTranslatedString(itemField.getFieldName()));
        dateDialog.setDate(this.calendar);
        dateDialog.show();
    }

	@Override
	protected int getInputType() {
		return InputType.TYPE_TEXT_VARIATION_URI;
	}
}
