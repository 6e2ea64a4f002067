/*
 * Base Job that stores the timing settings and the Future that JobScheduler returns. Subclasses
 * assign runnable in their constructors. schedule and cancel together manage that Future, and
 * isScheduled reports whether it is present.
 */
package com.solsanor.onesafe.scheduler.jobs;

import com.solsanor.onesafe.scheduler.Job;
import com.solsanor.onesafe.scheduler.JobScheduler;
import com.solsanor.onesafe.utils.OSLog;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class AbstractJob implements Job {

    protected String LOG_TAG = getClass().getSimpleName();
    protected Runnable runnable;

    protected int initialDelay;
    protected int period;
    protected TimeUnit unit;

    /**
     * Non-null from schedule until cancel, even after a one-shot run has finished, unless the run
     * itself calls cancel.
     */
    protected Future<?> future;

    public AbstractJob(int initialDelay, int period, TimeUnit unit) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    @Override
    public Runnable getRunnable() {
        return runnable;
    }

    @Override
    public int getInitialDelay() {
        return initialDelay;
    }

    protected void setInitialDelay(int initialDelay) {
        this.initialDelay = initialDelay;
    }

    @Override
    public int getPeriod() {
        return period;
    }

    protected void setPeriod(int period) {
        this.period = period;
    }

    @Override
    public TimeUnit getUnit() {
        return unit;
    }

    protected void setUnit(TimeUnit unit) {
        this.unit = unit;
    }

    @Override
    public Future<?> getFuture() {
        return future;
    }

    @Override
    public void cancel() {
        if (future != null) {
            OSLog.d(LOG_TAG, "Cancelling Job: [" + LOG_TAG + "]");
            // Passing true interrupts the task if it is running. Nulling the field afterwards
            // makes repeated cancel calls no-ops and lets a later schedule start afresh.
            future.cancel(true);
            future = null;
        }
    }

    @Override
    public boolean isScheduled() {
        return future != null;
    }

    @Override
    public Job schedule() {
        OSLog.d(LOG_TAG, "Scheduling Job: [" + LOG_TAG + "]");
        // JobScheduler reads the timing through the getters, so a subclass's getInitialDelay
        // override takes effect here. Callers check isScheduled first, because a second call
        // overwrites future without cancelling the earlier task.
        future = JobScheduler.getInstance().scheduleAtFixedRate(this);
        return this;
    }
}
