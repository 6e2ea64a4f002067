/*
 * Polls every two seconds, after a two-second delay. While the app is in the background, it
 * replaces a clipboard clip labelled OneSafe with a notice string. With the IMMEDIATE setting it
 * does this on each background poll. With any setting other than NEVER it instead schedules
 * ScheduledClearClipboardBackgroundJob once, and cancels that pending job when the app comes back
 * to the foreground.
 */
package com.solsanor.onesafe.scheduler.jobs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.ClipboardClearTimeout;
import com.solsanor.onesafe.utils.OSLog;

import java.util.concurrent.TimeUnit;

public class ClearClipboardBackgroundJob extends AbstractBackgroundJob {

    private ClearClipboardBackgroundJob() {
        super(2, 2, TimeUnit.SECONDS);

        this.runnable = new Runnable() {

            // Holds the previous poll's background state and starts false; comparing it with the
            // current state detects the return to the foreground.
            private boolean mBackground;

            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare(); // give this worker thread a Looper if it has none
                }

                boolean background = isAppInBackground();

                if (mBackground && !background) {
                    // Returning before the timeout cancels the pending clear, so the clip
                    // survives.
                    ScheduledClearClipboardBackgroundJob.getInstance(callback).cancel();
                }

                mBackground = background;

                if (mBackground) {
                    OSLog.v(LOG_TAG, "Application is in the background");
                    ClipboardClearTimeout clipboardClearTimeout = ApplicationPreferences.getClipboardClearTimeout();

                    if (clipboardClearTimeout == ClipboardClearTimeout.IMMEDIATE) {
                        ClipboardManager clipboard = (ClipboardManager) OneSafe.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only clips whose description label is OneSafe are touched, so other
                        // apps' clipboard content is left alone. The replacement keeps that label,
                        // so each later background poll matches it again and rewrites it with the
                        // same notice.
                        if (clipboard != null && clipboard.getPrimaryClip() != null && TextUtils.equals("OneSafe", clipboard.getPrimaryClip().getDescription().getLabel())) {
                            ClipData clip = ClipData.newPlainText("OneSafe", OneSafe.getAppContext().getString(R.string.pasteboard_content_has_been_secured_by_onesafe_you_can_change_behavior_by_going_into_settings_securi));
                            clipboard.setPrimaryClip(clip);
                        }
                    } else if (clipboardClearTimeout != ClipboardClearTimeout.NEVER) {
                        AbstractJob scheduledClearClipboardBackgroundJob = ScheduledClearClipboardBackgroundJob.getInstance(callback);
                        if (!scheduledClearClipboardBackgroundJob.isScheduled()) {
                            scheduledClearClipboardBackgroundJob
                                    .schedule();
                        }
                    }
                }
            }
        };
    }

    private static class SingletonHolder {
        private static final ClearClipboardBackgroundJob INSTANCE = new ClearClipboardBackgroundJob();
    }

    /**
     * Each call replaces the shared callback, which the runnable forwards to
     * ScheduledClearClipboardBackgroundJob.
     */
    public static final ClearClipboardBackgroundJob getInstance(Callback callback) {
        SingletonHolder.INSTANCE.setCallback(callback);
        return SingletonHolder.INSTANCE;
    }

}
