/*
 * Contract for a schedulable, cancellable task that carries its own delay, period, time unit and
 * pending future.
 */
package com.solsanor.onesafe.scheduler;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface Job {
    Job schedule();

    void cancel();

    Runnable getRunnable();

    int getInitialDelay();

    int getPeriod();

    Future<?> getFuture();

    TimeUnit getUnit();

    boolean isScheduled();
}
