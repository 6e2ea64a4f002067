/*
 * Date-only field: shows stored values in the device's date format and, when editable, opens a
 * DateDialogFragment that reports back through onDateSet, inherited from AbstractDateTimeField.
 * The dialog is created once in postConstruct and titled with the translated field name.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.ui.DateDialogFragment;
import com.solsanor.onesafe.utils.AppUtils;

import java.text.DateFormat;

public class Date extends AbstractDateTimeField {

	private static final long serialVersionUID = 1424895230768642408L;
	protected DateDialogFragment dateDialog;
    /**
     * Passed to the dialog each time it opens; nothing here sets it, so it stays false unless a
     * subclass or package code changes it.
     */
    protected boolean showCalendar;
    /**
     * Stops quick repeated clicks from opening two pickers; it is cleared one second after each
     * opening by a Handler on the current thread's looper.
     */
    private boolean already_showing = false;

	public Date(Callback callback, Activity activity) {
		super(callback, activity);
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.Date;
	}


	@Override
	protected DateFormat getDisplayDateFormatInstance() {
        // Follows the device's locale and date-order settings, through the parent view's context.
        return android.text.format.DateFormat.getDateFormat(parentView.getContext());
	}

	@Override
	protected void postConstruct() {
		super.postConstruct();
		dateDialog = new DateDialogFragment();
		dateDialog.setContext(parentView.getContext());
		dateDialog.addListener(this);
        dateDialog.setTitle(AppUtils.getTranslatedString(itemField.getFieldName()));

	}

	@Override
	protected void showDialog(View v) {
        if (!already_showing) {
            already_showing = true;
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getEditText().getApplicationWindowToken(), 0);
            // The picker opens on the last parsed or picked moment held in calendar.
            dateDialog.setDate(calendar);
            dateDialog.setShowCalendar(showCalendar);
            dateDialog.show(callback.getFragmentManager(), "date-picker");
            // ignore repeated requests for one second
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    already_showing = false;
                }

            }, 1000);
        }
	}

	@Override
	protected int getInputType() {
		return 16;
	}

}
