/*
 * Sorts a timestamp into one of five age buckets measured against the current clock: within a day,
 * within 48 hours, a week, 30 days, or older. Each id method and its label method test the same
 * thresholds in the same order, so an id and its text agree when computed at the same moment. The
 * modified ids (100–104) and opened ids (100000–100004) never overlap.
 */
package com.solsanor.onesafe.utils;

import android.content.Context;
import android.widget.TextView;

import com.solsanor.onesafe.R;

import java.util.Date;

public final class DateUtils {

    /**
     * All durations are in milliseconds, matching Date.getTime().
     */
    public static final long SECOND         = 1000;
    public static final long MINUTE         = SECOND * 60;
    public static final long HOUR           = MINUTE * 60;
    /**
     * Two days, so the yesterday bucket covers ages over 24 and up to 48 hours.
     */
    public static final long YESTERDAY      = HOUR * 48;
    public static final long DAY            = HOUR * 24;
    public static final long WEEK           = DAY * 7;
    /**
     * Fixed 30-day approximation of a month.
     */
    public static final long MONTH          = DAY * 30;

    private DateUtils() {}

    public static long getItemModifiedHeaderId(long time) {
        // The time must be in epoch milliseconds. For example, three days ago gives a delta of
        // 259,200,000, which is above YESTERDAY (172,800,000) and within WEEK (604,800,000), so
        // the result is 102. A future time gives a negative delta and lands in the first bucket.
        final long delta = new Date().getTime() - time;
        if (delta <= DAY) {
            return 100L;
        }
        if (delta <= YESTERDAY) {
            return 101L;
        }
        if (delta <= WEEK) {
            return 102L;
        }
        if (delta <= MONTH) {
            return 103L;
        }
        return 104L;
    }

    /**
     * dateSec is compared directly with Date.getTime(), so it must be in milliseconds; any age
     * above MONTH gets the this-year label.
     */
    public static void getItemModifiedHeader(final TextView txtView, final long dateSec) {
        final Date d = new Date();
        final Context context = txtView.getContext();

        final long delta = d.getTime() - dateSec;
        if (delta <= DAY) {
            txtView.setText(context.getString(R.string.modified_today));
        } else if (delta <= YESTERDAY) {
            txtView.setText(context.getString(R.string.modified_yesteday));
        } else if (delta <= WEEK) {
            txtView.setText(context.getString(R.string.modified_this_week));
        } else if (delta <= MONTH) {
            txtView.setText(context.getString(R.string.modified_this_month));
        } else {
            txtView.setText(context.getString(R.string.modified_this_year));
        }
    }

    /**
     * Same thresholds as getItemModifiedHeaderId, but in a separate id range.
     */
    public static long getItemOpenedHeaderId(final long dateSec) {
        final long delta = new Date().getTime() - dateSec;
        if (delta <= DAY) {
            return 100000L;
        }
        if (delta <= YESTERDAY) {
            return 100001L;
        }
        if (delta <= WEEK) {
            return 100002L;
        }
        if (delta <= MONTH) {
            return 100003L;
        }
        return 100004L;
    }

    public static void getItemOpenedHeader(final TextView txtView, final long dateSec) {
        final Date date = new Date();
        final Context context = txtView.getContext();

        final long delta = date.getTime() - dateSec;
        if (delta <= DAY) {
            txtView.setText(context.getString(R.string.open_today));
        } else if (delta <= YESTERDAY) {
            txtView.setText(context.getString(R.string.open_yesteday));
        } else if (delta <= WEEK) {
            txtView.setText(context.getString(R.string.open_this_week));
        } else if (delta <= MONTH) {
            txtView.setText(context.getString(R.string.open_this_month));
        } else {
            txtView.setText(context.getString(R.string.open_this_year));
        }
    }

}
