/*
 * Feeds a single-choice list of enum settings to a RecyclerView, one row per constant, with a
 * radio button marking the row at selectedPosition. The type code given to the constructor picks
 * which of five enum arrays getItemCount and onBindViewHolder read; each constructor fills only
 * its own array, so type and array have to match. Rows show each constant's title string, and a
 * tap on the row or its radio button reports the row position through Callback, leaving storage of
 * the choice to the caller.
 */
package com.solsanor.onesafe.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.AutoLockTimeout;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.core.settings.ClipboardClearTimeout;
import com.solsanor.onesafe.core.settings.PasswordReminderInterval;
import com.solsanor.onesafe.core.settings.ShareLockTimeout;

public class SettingsCheckAdapter extends RecyclerView.Adapter<SettingsCheckAdapter.ViewHolder> {

    /**
     * Type codes that select the array in use; any other code gives an empty list.
     */
    public static final int AUTOLOCK_TYPE = 1;
    public static final int SHARELOCK_TYPE = 2;
    public static final int BACKGROUNDLOCK_TYPE = 3;
    public static final int REMINDER_TYPE = 4;
    public static final int CLIPBOARD_TYPE = 5;

    private Context context;
    private int type;
    private AutoLockTimeout[] autoLockValues;
    private ShareLockTimeout[] shareLockValues;
    private BackgroundLockTimeout[] backgroundLockValues;
    private PasswordReminderInterval[] reminderValues;
    /**
     * Row of the current choice; nothing here changes it, so a tap does not move the radio mark
     * until a new adapter is made.
     */
    private int selectedPosition;
    private ClipboardClearTimeout[] clipboardValues;
    private Callback callback;

    /**
     * Each overload stores only its own array and leaves the other four null.
     */
    public SettingsCheckAdapter(Context context, int type, AutoLockTimeout[] autoLockValues, int selectedPosition) {
        this.context = context;
        this.type = type;
        this.autoLockValues = autoLockValues;
        this.selectedPosition = selectedPosition;
    }

    public SettingsCheckAdapter(Context context, int type, ShareLockTimeout[] shareLockValues, int selectedPosition) {
        this.context = context;
        this.type = type;
        this.shareLockValues = shareLockValues;
        this.selectedPosition = selectedPosition;
    }

    public SettingsCheckAdapter(Context context, int type, BackgroundLockTimeout[] values, int selectedPosition) {
        this.context = context;
        this.type = type;
        this.backgroundLockValues = values;
        this.selectedPosition = selectedPosition;
    }

    public SettingsCheckAdapter(Context context, int type, PasswordReminderInterval[] values, int selectedPosition) {
        this.context = context;
        this.type = type;
        this.reminderValues = values;
        this.selectedPosition = selectedPosition;
    }

    public SettingsCheckAdapter(Context context, int type, ClipboardClearTimeout[] clipboardValues, int selectedPosition) {
        this.context = context;
        this.type = type;
        this.clipboardValues = clipboardValues;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Needs to be set before holders are created, because onCreateViewHolder copies the current
     * callback into each holder.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_settings_check, parent, false);
        return new ViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (type) {
            case AUTOLOCK_TYPE:
                // The position indexes the array directly, so with a values() array row n shows
                // the constant whose ordinal is n.
                holder.bind(context.getString(autoLockValues[position].getTitleId()), position, selectedPosition);
                break;
            case SHARELOCK_TYPE:
                holder.bind(context.getString(shareLockValues[position].getTitleId()), position, selectedPosition);
                break;
            case BACKGROUNDLOCK_TYPE:
                holder.bind(context.getString(backgroundLockValues[position].getTitleId()), position, selectedPosition);
                break;
            case REMINDER_TYPE:
                holder.bind(context.getString(reminderValues[position].getTitleId()), position, selectedPosition);
                break;
            case CLIPBOARD_TYPE:
                holder.bind(context.getString(clipboardValues[position].getTitleId()), position, selectedPosition);
                break;
        }
    }

    @Override
    public int getItemCount() {
        switch (type) {
            case AUTOLOCK_TYPE:
                return autoLockValues.length;
            case SHARELOCK_TYPE:
                return shareLockValues.length;
            case BACKGROUNDLOCK_TYPE:
                return backgroundLockValues.length;
            case REMINDER_TYPE:
                return reminderValues.length;
            case CLIPBOARD_TYPE:
                return clipboardValues.length;
        }
        // An unknown type gives zero rows, so onBindViewHolder is never asked to bind one.
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        TextView title;
        AppCompatRadioButton radioButton;
        Callback callback;

        public ViewHolder(View view, Callback callback) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
            title = (TextView) view.findViewById(R.id.title);
            radioButton = (AppCompatRadioButton) view.findViewById(R.id.radio);
            this.callback = callback;
        }

        void bind(final String titleString, final int position, final int selectedPosition) {
            title.setText(titleString);
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder built with a null callback ignores taps.
                    if (callback != null) {
                        callback.onClick(position);
                    }
                }
            });

            // The checked state is set on every bind because holders are reused; a recycled row
            // would otherwise keep the previous row's mark.
            if (position == selectedPosition) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            // The radio button gets its own listener because it takes the tap itself instead of
            // passing it on to mainLayout.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onClick(position);
                    }
                }
            });
        }
    }

    public interface Callback {
        /**
         * Receives the tapped row position, which callers map back to a constant with
         * getByOrdinal.
         */
        void onClick(int value);
    }
}
