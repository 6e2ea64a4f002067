/*
 * Time-of-day field built on AbstractDateTimeField. Values are shown in the device's time format,
 * and editing goes through a TimeDialogFragment created in postConstruct. showDialog hides the
 * soft keyboard, loads the current calendar into the dialog and shows it, with this field
 * registered as the dialog's listener.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.ui.TimeDialogFragment;
import com.solsanor.onesafe.utils.AppUtils;

import java.text.DateFormat;

public class Time extends AbstractDateTimeField {
    private static final long serialVersionUID = -8379567447843861082L;

    protected TimeDialogFragment timeDialog;

    public Time(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.Time;
    }

    @Override
    protected DateFormat getDisplayDateFormatInstance() {
        // Follows the system 12- or 24-hour setting for the view's context.
        return android.text.format.DateFormat.getTimeFormat(parentView.getContext());
    }

    @Override
    protected void postConstruct() {
        super.postConstruct();

        // The dialog must exist before showDialog runs, so showDialog depends on postConstruct
        // having been called first.
        timeDialog = new TimeDialogFragment();
        timeDialog.addListener(this);
        timeDialog.setContext(parentView.getContext());
        timeDialog.setTitle(AppUtils.getTranslatedString(itemField.getFieldName()));
    }

    @Override
    protected void showDialog(final View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getEditText().getApplicationWindowToken(), 0);

        timeDialog.setDate(calendar);
        timeDialog.show(callback.getFragmentManager(), "date-picker");
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_DATETIME;
    }
}
