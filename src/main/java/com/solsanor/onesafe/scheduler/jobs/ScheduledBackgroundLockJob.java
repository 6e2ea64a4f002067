/*
 * One-shot job that, once the background timeout delay has passed, logs the user out if the app is
 * still in the background. It then cancels itself so it can be scheduled again.
 */
package com.solsanor.onesafe.scheduler.jobs;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.utils.OSLog;

public class ScheduledBackgroundLockJob extends AbstractBackgroundJob {

    private ScheduledBackgroundLockJob() {
        // The unit is read once here, while getInitialDelay rereads the amount at each schedule.
        super(0, 0, ApplicationPreferences.getBackgroundTimeout().getTimeUnit());

        this.runnable = new Runnable() {

            @Override
            public void run() {
                if (isAppInBackground()) {
                    OSLog.w(LOG_TAG, "Background Timeout has expired! Closing the Doors");
                    OneSafe.INSTANCE.logout();
                }
                // Runs whether or not logout happened, clearing future so BackgroundLockJob's
                // isScheduled check lets it schedule this job again.
                cancel();
            }
        };
    }

    private static class SingletonHolder {
        private static final ScheduledBackgroundLockJob INSTANCE = new ScheduledBackgroundLockJob();
    }

    public static final ScheduledBackgroundLockJob getInstance(Callback callback) {
        SingletonHolder.INSTANCE.setCallback(callback);
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int getInitialDelay() {
        return ApplicationPreferences.getBackgroundTimeout().getMeasurement();
    }

}
