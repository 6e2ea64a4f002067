/*
 * A DialogFragment that shows a TimePickerDialog starting at its calendar's hour and minute and
 * passes the picked time to every registered listener. Calendar, context and title are set on the
 * fragment before it is shown. Only the calendar is written to the saved state; context, title and
 * listeners are not.
 */
package com.solsanor.onesafe.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeDialogFragment extends DialogFragment {
    private Context context;
    private Calendar calendar;
    private TimePickerDialog dialog;
    private List<DateDialogFragmentListener> listeners = new ArrayList<DateDialogFragmentListener>();

    private String title;

    public void setContext(Context c) {
        this.context = c;
    }

    public Calendar getDate() {
        return calendar;
    }

    public void setDate(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (calendar != null) {
            outState.putSerializable("calendar", calendar);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A calendar set through setDate wins over the saved one; with neither, the picker opens
        // at the current time.
        if (calendar == null && savedInstanceState != null) {
            calendar = (Calendar) savedInstanceState.getSerializable("calendar");
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Falls back to the hosting activity when setContext was not called.
        if (context == null) {
            context = getActivity();
        }
        // The 24-hour mode follows the device setting; e.g. a calendar at 14:05 opens the picker
        // at 14:05 in either display form.
        dialog = new TimePickerDialog(
                context, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                OSLog.d("TimeDialogFragment", "onTimeSet: " + hourOfDay + " : " + minute);

                // The result starts from the current date and time with only hour and minute
                // replaced, so the date of the calendar given to setDate is not carried over.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);

                for (DateDialogFragmentListener listener : listeners) {
                    listener.onDateSet(newDate);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        // The title is applied only when StringUtils.hasLength accepts it; otherwise the dialog
        // keeps its default title.
        if (StringUtils.hasLength(title)) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    public void addListener(DateDialogFragmentListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DateDialogFragmentListener listener) {
        listeners.remove(listener);
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
