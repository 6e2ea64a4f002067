package com.solsanor.onesafe.core.settings;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.ui.UIUtils;

import java.util.Calendar;

/**
 * Interval after which the password change reminder should appear
 * It is used to increment the date using proper field and value (see {@link #getNextPasswordReminder(Calendar)})
 */
public enum PasswordReminderInterval {

    EVERY_DAY(Calendar.DAY_OF_YEAR, 1),
    EVERY_WEEK(Calendar.WEEK_OF_YEAR, 1),
    EVERY_2_WEEKS(Calendar.WEEK_OF_YEAR, 2),
    EVERY_MONTH(Calendar.MONTH, 1),
    EVERY_3_MONTHS(Calendar.MONTH, 3),
    EVERY_6_MONTHS(Calendar.MONTH, 6),
    NEVER(0, 0);

    private int field;
    private int value;

    PasswordReminderInterval(int field, int value) {
        this.field = field;
        this.value = value;
    }

    /**
     * Returns the interval that should be used as a default.
     *
     * @return the {@link PasswordReminderInterval} which is recommended as a default
     */
    public static PasswordReminderInterval getDefault() {
        return EVERY_2_WEEKS;
    }

    /**
     * Mapping from ordinal to enum value. (For settings serialization.)
     * Returns the {@link PasswordReminderInterval} that corresponds to
     * the specified ordinal, or returns
     * null if no such enum value can be found.
     *
     * @return Corresponding {@link PasswordReminderInterval} for the specified ordinal, or null if not found.
     */
    public static PasswordReminderInterval getByOrdinal(int ordinal) {
        for (PasswordReminderInterval allEntry : values()) {
            if (allEntry.ordinal() == ordinal) {
                return allEntry;
            }
        }
        return null;
    }

    /**
     * Calculates the next password reminder date by incrementing previous one
     *
     * @param currentDate previous date
     * @return The next password reminder date
     */
    public Calendar getNextPasswordReminder(Calendar currentDate) {
        if (currentDate == null) {
            throw new IllegalArgumentException("Supplied Calendar cannot be null!");
        }

        Calendar result = (Calendar) currentDate.clone();
        result.add(field, value);
        return result;
    }

    public int getTitleId() {
        return UIUtils.getResourceIdFromArray(R.array.password_reminder, ordinal());
    }
}
