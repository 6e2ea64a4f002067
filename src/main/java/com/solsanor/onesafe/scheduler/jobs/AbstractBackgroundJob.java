package com.solsanor.onesafe.scheduler.jobs;

import java.util.concurrent.TimeUnit;

/**
 * A job whose work depends on whether the application is in the background; the callback
 * (the activity lifecycle handler) tells it.
 */
public abstract class AbstractBackgroundJob extends AbstractJob {

    protected Callback callback;

    public AbstractBackgroundJob(int initialDelay, int period, TimeUnit unit) {
        super(initialDelay, period, unit);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @return true if the callback reports the application in the background (false without one)
     */
    protected boolean isAppInBackground() {
        return callback != null && callback.isApplicationBackgrounded();
    }

    /**
     * Tells a background job whether the application is in the background.
     */
    public interface Callback {

        boolean isApplicationBackgrounded();
    }
}
