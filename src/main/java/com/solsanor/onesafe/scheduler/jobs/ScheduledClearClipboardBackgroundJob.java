/*
 * One-shot job fired after the clipboard clear timeout. If the app is still in the background and
 * the clipboard holds a clip labelled OneSafe, it replaces that clip with a notice string. It then
 * calls ActivityLifecycleHandler's cancelClipboardJob and cancels itself. Clearing future lets
 * ClearClipboardBackgroundJob schedule it again in a later background period.
 */
package com.solsanor.onesafe.scheduler.jobs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ActivityLifecycleHandler;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.utils.OSLog;

public class ScheduledClearClipboardBackgroundJob extends AbstractBackgroundJob {

    private ScheduledClearClipboardBackgroundJob() {
        // The unit is fixed at construction, while the delay amount comes from getInitialDelay at
        // each schedule.
        super(0, 0, ApplicationPreferences.getClipboardClearTimeout().getTimeUnit());

        this.runnable = new Runnable() {

            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare(); // give this worker thread a Looper if it has none
                }
                // If the user returned to the foreground before expiry, the clip is kept, but the
                // two cleanup calls below still run.
                if (isAppInBackground()) {
                    OSLog.v(LOG_TAG, "Timeout has expired! Clearing the clipboard history");
                    ClipboardManager clipboard = (ClipboardManager) OneSafe.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The OneSafe label check limits the replacement to clips this app's label
                    // marks.
                    if (clipboard != null && clipboard.getPrimaryClip() != null && TextUtils.equals("OneSafe", clipboard.getPrimaryClip().getDescription().getLabel())) {
                        ClipData clip = ClipData.newPlainText("OneSafe", OneSafe.getAppContext().getString(R.string.pasteboard_content_has_been_secured_by_onesafe_you_can_change_behavior_by_going_into_settings_securi));
                        clipboard.setPrimaryClip(clip);
                    }
                }
                ActivityLifecycleHandler.getInstance().cancelClipboardJob();
                cancel();
            }
        };
    }

    private static class SingletonHolder {
        private static final ScheduledClearClipboardBackgroundJob INSTANCE = new ScheduledClearClipboardBackgroundJob();
    }

    public static final ScheduledClearClipboardBackgroundJob getInstance(Callback callback) {
        SingletonHolder.INSTANCE.setCallback(callback);
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int getInitialDelay() {
        return ApplicationPreferences.getClipboardClearTimeout().getMeasurement();
    }

}
