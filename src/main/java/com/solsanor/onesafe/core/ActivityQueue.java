/*
 * A static first-in-first-out queue of pending activity launches, held in one lazily created
 * instance. add stores an activity class with its intent unless that class is already queued.
 * forwardToActivity takes the head entry and starts it from the given activity, while getEntry
 * hands the head to the caller. Both remove the entry they return.
 */
package com.solsanor.onesafe.core;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.solsanor.onesafe.utils.OSLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * ActivityQueue
 */
public class ActivityQueue {

    private static final String LOG_TAG = ActivityQueue.class.getSimpleName();
    private Queue<QueueEntry> queue = new LinkedList<>();

    private ActivityQueue() {

    }

    /**
     * Duplicates are found by class identity, so the first intent queued for a class wins and a
     * later one is dropped.
     */
    public static void add(Class<? extends AppCompatActivity> activity, Intent i) {
        OSLog.d(LOG_TAG, "adding to queue");
        // skip activities that are already queued
        for (QueueEntry queued : getQueue()) {
            if (queued.getActivity() == activity) {
                return;
            }
        }
        ActivityQueue.add(new QueueEntry(activity, i));
    }

    public static boolean isEmpty() {
        // peek does not remove the head, so this check leaves the queue unchanged.
        return getQueue().peek() == null;
    }

    public static void forwardToActivity(Activity appCompatActivity) {
        // An empty queue yields null, and then nothing is started.
        QueueEntry entry = getQueue().poll();

        if (entry != null) {
            OSLog.d(LOG_TAG, "forwarding to activity");
            Intent i = entry.getIntent();
            // setClass replaces any component in the stored intent with the queued class, using
            // the launching activity's base context.
            i.setClass(appCompatActivity.getBaseContext(), entry.getActivity());
            appCompatActivity.startActivity(i);
        }
    }

    public static QueueEntry getEntry() {
        // Like forwardToActivity, this removes the head. It returns null when the queue is empty.
        return getQueue().poll();
    }

    private static Queue<QueueEntry> getQueue() {
        return SingletonHolder.INSTANCE.queue;
    }

    /**
     * This private overload skips the duplicate check, which only the public add performs.
     */
    private static boolean add(QueueEntry entry) {
        return getQueue().add(entry);
    }

    private static class SingletonHolder {
        private static final ActivityQueue INSTANCE = new ActivityQueue();
    }

    /**
     * The setters change an entry in place, even while it sits in the queue.
     */
    public static class QueueEntry {
        private Class<? extends AppCompatActivity> activity;
        private Intent intent;

        private QueueEntry(Class<? extends AppCompatActivity> activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        public Class<? extends AppCompatActivity> getActivity() {
            return activity;
        }

        public void setActivity(Class<? extends AppCompatActivity> activity) {
            this.activity = activity;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }
}
