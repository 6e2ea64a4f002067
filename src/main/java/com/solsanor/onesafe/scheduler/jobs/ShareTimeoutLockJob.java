/*
 * One-shot job that ends a data-sharing session. After its delay it clears the sharing flag, logs
 * the user out and cancels itself.
 */
package com.solsanor.onesafe.scheduler.jobs;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.utils.OSLog;

public class ShareTimeoutLockJob extends AbstractJob {

    private ShareTimeoutLockJob() {
        // The time unit comes from the share lock timeout and is fixed at construction.
        super(0, 0, ApplicationPreferences.getShareLockTimeout().getTimeUnit());

        this.runnable = new Runnable() {

            @Override
            public void run() {
                OSLog.w(LOG_TAG, "Shared Timeout Lock has expired! Closing the doors");
                // Sharing is cleared before logout, so the background lock and clipboard jobs,
                // which skip locking while sharing, apply again.
                ApplicationPreferences.setSharingData(false);
                OneSafe.INSTANCE.logout();
                cancel();
            }
        };
    }

    private static class SingletonHolder {
        private static final ShareTimeoutLockJob INSTANCE = new ShareTimeoutLockJob();
    }

    public static final ShareTimeoutLockJob getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int getInitialDelay() {
        int measurementFromPref = ApplicationPreferences.getShareLockTimeout().getMeasurement();
        int measurementFromBackgroundTimeout = ApplicationPreferences.getBackgroundTimeout().getMeasurement();
        return measurementFromBackgroundTimeout>measurementFromPref?measurementFromBackgroundTimeout:measurementFromPref;
    }
}
