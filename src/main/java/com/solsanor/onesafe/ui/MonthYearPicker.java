package com.solsanor.onesafe.ui;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Dialog to pick a month and a year only (expiry dates of cards): two number pickers in the
 * month_view_piker layout. On OK the listener gets a calendar set to the first day of the chosen
 * month.
 */
public class MonthYearPicker {

    /** The years offered around the current one. */
    private static final int YEARS_BEFORE = 50, YEARS_AFTER = 50;

    private final Activity activity;
    private DateDialogFragmentListener listener;
    private String title;
    private Calendar calendar = Calendar.getInstance();

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param listener told of the month and year chosen
     */
    public void build(DateDialogFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * @param title the title of the dialog (the field's name)
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param calendar the month and year shown first; null for now
     */
    public void setDate(Calendar calendar) {
        this.calendar = calendar != null ? calendar : Calendar.getInstance();
    }

    /**
     * Shows the dialog.
     */
    public void show() {
        View view = activity.getLayoutInflater().inflate(R.layout.month_view_piker, null);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.monthNumberPicker);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        monthPicker.setValue(calendar.get(Calendar.MONTH));

        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.yearNumberPicker);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(Math.min(thisYear - YEARS_BEFORE, calendar.get(Calendar.YEAR)));
        yearPicker.setMaxValue(Math.max(thisYear + YEARS_AFTER, calendar.get(Calendar.YEAR)));
        yearPicker.setValue(calendar.get(Calendar.YEAR));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .customView(view, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        Calendar cal = Calendar.getInstance();
                        cal.clear();
                        cal.set(yearPicker.getValue(), monthPicker.getValue(), 1);
                        if (listener != null) {
                            listener.onDateSet(cal);
                        }
                    }
                });
        if (title != null) {
            builder.title(title);
        }
        builder.show();
    }
}
