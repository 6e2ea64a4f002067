package com.solsanor.onesafe.core.settings;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.ui.UIUtils;

import java.util.concurrent.TimeUnit;

/**
 * the timeout value to clear the clipboard from our entries
 */
public enum ClipboardClearTimeout {
    IMMEDIATE(1, TimeUnit.SECONDS),
    THRITY_SECONDS(30, TimeUnit.SECONDS),
    TWO_MINUTES(2 * 60, TimeUnit.SECONDS),
    FIVE_MINUTES(5 * 60, TimeUnit.SECONDS),
    TEN_MINUTES(10 * 60, TimeUnit.SECONDS),
    FIFTEEN_MINUTES(15 * 60, TimeUnit.SECONDS),
    NEVER(0, TimeUnit.SECONDS);

    private int measurement;
    private TimeUnit timeUnit;

    /**
     * Constructor
     *
     * @param measurement - some unit that makes sense for this enum; defaults to the value specified by the javadoc
     *                    for
     *                    {@link java.util.concurrent.TimeUnit}
     * @param timeUnit    - one of several {@link java.util.concurrent.TimeUnit}s
     */
    ClipboardClearTimeout(int measurement, TimeUnit timeUnit) {
        this.measurement = measurement;
        this.timeUnit = timeUnit;
    }

    /**
     * Returns the timeout that should be used as a default.
     *
     * @return the default {@link ClipboardClearTimeout}
     */
    public static ClipboardClearTimeout getDefault() {
        return NEVER;
    }

    /**
     * Returns the ClipboardClearTimeout corresponding to the supplied number of seconds, if such exists.
     * If no enum corresponding to the supplied # of seconds can be found then it returns
     * the default timeout value.
     *
     * @param seconds The number of seconds to match a ClipboardClearTimeout against
     * @return Returns the ClipboardClearTimeout which corresponds to the supplied number of seconds
     * If none corresponds then it returns the default ClipboardClearTimeout
     */
    public static ClipboardClearTimeout valueOf(int seconds) {
        ClipboardClearTimeout result = getDefault();
        for (ClipboardClearTimeout timeout : values()) {
            if (timeout.measurement == seconds) {
                result = timeout;
            }
        }

        return result;
    }

    /**
     * Mapping from ordinal to enum value. (For settings serialization.)
     * Returns the {@link ClipboardClearTimeout} that corresponds to
     * the specified ordinal, or returns
     * null if no such enum value can be found.
     *
     * @return Corresponding {@link ClipboardClearTimeout} for the specified ordinal, or null if not found.
     */
    public static ClipboardClearTimeout getByOrdinal(int ordinal) {
        for (ClipboardClearTimeout timeout : values()) {
            if (timeout.ordinal() == ordinal) {
                return timeout;
            }
        }
        return null;
    }

    public int getMeasurement() {
        return measurement;
    }

    public int getTitleId() {
        return UIUtils.getResourceIdFromArray(R.array.clipboard_timeout, ordinal());
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
