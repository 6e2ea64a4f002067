/*
 * A process-wide singleton that tracks which activities are in the foreground and drives the
 * background lock and clipboard-clear jobs. A resumed activity is added to a list and a stopped
 * one is removed, and an empty list is what isApplicationBackgrounded reports. Resuming an
 * LBActivity makes it the current one and starts the jobs, and logout cancels the lock job. The
 * handler is also the callback given to both jobs when they are created.
 */
package com.solsanor.onesafe.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.ClipboardClearTimeout;
import com.solsanor.onesafe.scheduler.Job;
import com.solsanor.onesafe.scheduler.jobs.AbstractBackgroundJob;
import com.solsanor.onesafe.scheduler.jobs.BackgroundLockJob;
import com.solsanor.onesafe.scheduler.jobs.ClearClipboardBackgroundJob;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks, OneSafe.ApplicationLifecycleListener,
    AbstractBackgroundJob.Callback {

    private final String LOG_TAG = getClass().getSimpleName();
    private Job mBackgroundLockJob;
    private Job mClearClipboardBackgroundJob;
    private LBActivity currentActivity;

    private List<Activity> activeActivities = new ArrayList<>();

    /**
     * The constructor runs once, on the first getInstance call, because the holder class loads
     * lazily. That first call restores the share lock.
     */
    private ActivityLifecycleHandler() {
        ApplicationPreferences.restoreShareLock();
    }

    public static ActivityLifecycleHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void restartClipboardJob() {
        // A job is scheduled only when the timeout is not NEVER and there is no scheduled job. A
        // job that is already scheduled is left running, not restarted. When the timeout is NEVER,
        // any held job is cancelled and dropped.
        if (ApplicationPreferences.getClipboardClearTimeout() != ClipboardClearTimeout.NEVER && (
                mClearClipboardBackgroundJob == null || !mClearClipboardBackgroundJob.isScheduled())) {
            mClearClipboardBackgroundJob = ClearClipboardBackgroundJob.getInstance(this).schedule();
        } else if (mClearClipboardBackgroundJob != null && ApplicationPreferences.getClipboardClearTimeout()
            == ClipboardClearTimeout.NEVER) {
            mClearClipboardBackgroundJob.cancel();
            mClearClipboardBackgroundJob = null;
        }
    }

    /**
     * The reference is cleared only when the job is still scheduled. A job that has stopped being
     * scheduled stays referenced until restartClipboardJob replaces it.
     */
    public void cancelClipboardJob() {
        if (mClearClipboardBackgroundJob != null && mClearClipboardBackgroundJob.isScheduled()) {
            mClearClipboardBackgroundJob.cancel();
            mClearClipboardBackgroundJob = null;
        }
    }

    private void startBackgroundJobs() {
        restartClipboardJob();
        // The lock job is scheduled once and kept until logout clears it, so repeated resumes do
        // not stack lock jobs.
        if (mBackgroundLockJob == null) {
            mBackgroundLockJob = BackgroundLockJob.getInstance(this).schedule();
        }
    }

    private void stopBackgroundJobs() {
        if (mBackgroundLockJob != null) {
            mBackgroundLockJob.cancel();
            mBackgroundLockJob = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The contains check keeps each activity listed once across repeated resumes.
        if (!activeActivities.contains(activity)) {
            activeActivities.add(activity);
        }
        if (activity instanceof LBActivity) {
            // The previous LBActivity stops listening before the new one takes its place, so the
            // old activity is not held by OneSafe.
            if (currentActivity != null) {
                //prevent leak
                OneSafe.INSTANCE.removeApplicationLifecycleListener(currentActivity);
            }
            currentActivity = (LBActivity) activity;
            startBackgroundJobs();
        }
        // This registration runs on every resume of a listening activity.
        if (activity instanceof OneSafe.ApplicationLifecycleListener) {
            OneSafe.INSTANCE.addApplicationLifecycleListener(((OneSafe.ApplicationLifecycleListener) activity));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // onActivityPaused does nothing, so an activity counts as active from resume until stop.
        if (activeActivities.contains(activity)) {
            activeActivities.remove(activity);
        }

        if (activeActivities.size() == 0) {
            //we are in the background
            OSLog.v(LOG_TAG, "Application is in the background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void logout(Context context) {
        // Only the lock job is cancelled here. The clipboard job keeps its own schedule.
        stopBackgroundJobs();
    }

    @Override
    public boolean isApplicationBackgrounded() {
        // This is also true before any activity has resumed.
        return activeActivities.size() == 0;
    }

    private static class SingletonHolder {
        private static final ActivityLifecycleHandler INSTANCE = new ActivityLifecycleHandler();
    }
}
