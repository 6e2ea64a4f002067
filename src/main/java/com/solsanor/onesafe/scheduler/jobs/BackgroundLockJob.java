/*
 * Polls every second, after a one-second delay, to see whether the app is in the background. It
 * logs the user out when the background timeout is IMMEDIATELY and data sharing is off. For any
 * other timeout it schedules ScheduledBackgroundLockJob once per background period instead. It
 * cancels that delayed job when the app returns to the foreground, detecting the transition by
 * comparing each poll with the previous one.
 */
package com.solsanor.onesafe.scheduler.jobs;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.utils.OSLog;

import java.util.concurrent.TimeUnit;

public class BackgroundLockJob extends AbstractBackgroundJob {


    private BackgroundLockJob() {
        super(1, 1, TimeUnit.SECONDS);

        this.runnable = new Runnable() {

            // Holds the previous poll's result and starts false, so the first poll can never look
            // like a return to the foreground.
            private boolean mBackground;

            @Override
            public void run() {
                boolean background = isAppInBackground();

                // Only a background-to-foreground transition cancels the pending delayed lock, so
                // coming back before the timeout avoids the logout.
                if (mBackground && !background) {
                    ScheduledBackgroundLockJob.getInstance(callback).cancel();
                }

                mBackground = background;

                if (mBackground) {
                    OSLog.v(LOG_TAG, "Application is in the background");
                }

                if (mBackground && shouldLock()) {
                    OSLog.w(LOG_TAG, "Application has been backgrounded! Closing the Doors");
                    OneSafe.INSTANCE.logout();
                    // Polling stops after an immediate logout, so this job must be scheduled again
                    // for the next session.
                    cancel();
                }
            }
        };
    }


    /**
     * Returns true only for IMMEDIATELY with sharing off. With sharing off and any other timeout,
     * it schedules the delayed lock as a side effect, unless one is already pending. While
     * sharing, neither lock path runs.
     */
    private boolean shouldLock() {
        boolean shouldLock;
        boolean isSharingData = ApplicationPreferences.isSharingData();
        BackgroundLockTimeout backgroundTimeout = ApplicationPreferences.getBackgroundTimeout();

        shouldLock = backgroundTimeout == BackgroundLockTimeout.IMMEDIATELY;

        if (!isSharingData) {
            if (!shouldLock) {
                AbstractJob scheduledBackgroundLockJob = ScheduledBackgroundLockJob.getInstance(callback);
                if (!scheduledBackgroundLockJob.isScheduled()) {
                    scheduledBackgroundLockJob
                            .schedule();
                }
            }
        } else {
            shouldLock = false;
        }

        if (shouldLock) {
            OSLog.d(LOG_TAG, "Application should lock");
        }

        return shouldLock;
    }

    private static class SingletonHolder {
        private static final BackgroundLockJob INSTANCE = new BackgroundLockJob();
    }

    /**
     * Each call replaces the shared instance's callback, so the runnable passes the last caller's
     * callback on to ScheduledBackgroundLockJob.
     */
    public static final BackgroundLockJob getInstance(Callback callback) {
        SingletonHolder.INSTANCE.setCallback(callback);
        return SingletonHolder.INSTANCE;
    }


}
