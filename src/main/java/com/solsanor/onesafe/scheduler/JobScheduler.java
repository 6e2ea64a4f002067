/*
 * Process-wide singleton that runs every Job's runnable on one shared pool of ten scheduler
 * threads, either once or repeatedly, depending on the job's period.
 */
package com.solsanor.onesafe.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class JobScheduler {

    private String LOG_TAG = getClass().getSimpleName();

    private final ScheduledExecutorService scheduler;

    private JobScheduler() {
        scheduler = Executors.newScheduledThreadPool(10);
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Job job) {
        // A zero period means run once after the initial delay, because scheduleAtFixedRate
        // rejects a non-positive period with IllegalArgumentException.
        if (job.getPeriod() == 0) {
            return scheduler.schedule(job.getRunnable(), job.getInitialDelay(), job.getUnit());
        } else {
            return scheduler.scheduleAtFixedRate(job.getRunnable(), job.getInitialDelay(), job.getPeriod(), job.getUnit());
        }
    }

    /**
     * The holder class creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final JobScheduler INSTANCE = new JobScheduler();
    }

    public static JobScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
