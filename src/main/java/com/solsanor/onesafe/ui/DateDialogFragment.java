/*
 * Shows a DatePickerDialog seeded from a stored Calendar and forwards the picked date to every
 * registered DateDialogFragmentListener. Callers set the date, title, context and display flags
 * through setters before the dialog is created, because onCreateDialog reads them only then. Only
 * the calendar survives recreation, through the saved state bundle; the listeners, title and flags
 * live in plain fields.
 */
package com.solsanor.onesafe.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog fragment to allows the user to pick a date
 */
public class DateDialogFragment extends DialogFragment {

    private Calendar calendar;
    private String title;
    private Context context;
    private boolean showCalendar = true;
    private DatePickerDialog dialog;
    private List<DateDialogFragmentListener> listeners = new ArrayList<>();
    private boolean showDayOfMonth = true;


    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the starting date, not the picked one: onDateSet builds a new Calendar and never
     * writes this field.
     */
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
        // The starting date comes first from setDate, then from the saved bundle, then from the
        // current date and time.
        if (calendar == null && savedInstanceState != null) {
            calendar = (Calendar) savedInstanceState.getSerializable("calendar");
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Without setContext the hosting activity is used, which is null if the fragment is not
        // attached.
        if (context == null) {
            context = getActivity();
        }
        // The picker starts at the date set through setDate
        dialog = new DatePickerDialog(this.context, R.style.CalendarDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                OSLog.d("DateDialogFragment", "onDateeSet: " + year + " : " + month + " : " + day);
                // The result starts from the current instant and only its year, month and day are
                // replaced, so its time of day is the moment of picking. The month is zero-based,
                // so March arrives as 2.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                for(DateDialogFragmentListener listener : listeners) {
                    listener.onDateSet(cal);
                }
            }
        }, this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));

        DatePicker picker = dialog.getDatePicker();
        picker.setCalendarViewShown(showCalendar);
        // Hiding the day needs spinner mode. The day spinner is looked up by a system resource id,
        // and if none is found the day stays visible.
        if(!showDayOfMonth) {
            picker.setSpinnersShown(true);
            View daySpinner = picker.findViewById(Resources.getSystem().getIdentifier("id/day", "string", "android"));
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        }

        if(StringUtils.hasLength(this.title)) {
            dialog.setTitle(this.title);
        }

        return dialog;
    }



    public void addListener(DateDialogFragmentListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(DateDialogFragmentListener listener) {
        this.listeners.remove(listener);
    }

    public boolean isShowCalendar() {
        return showCalendar;
    }

    public void setShowCalendar(boolean showCalendar) {
        this.showCalendar = showCalendar;
    }

    public boolean isShowDayOfMonth() {
        return showDayOfMonth;
    }

    public void setShowDayOfMonth(boolean showDayOfMonth) {
        this.showDayOfMonth = showDayOfMonth;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
