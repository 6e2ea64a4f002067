/*
 * An inactivity auto-lock timer. reset arms a delayed runnable on a Handler using the auto-lock
 * timeout; while the timer is started, each touch, key or user interaction re-arms it. When it
 * fires, it logs out, unless data is being shared, in which case it re-arms. logout cancels the
 * runnable and clears started, so input does not re-arm it until reset runs again.
 */
package com.solsanor.onesafe.core;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.AutoLockTimeout;
import com.solsanor.onesafe.utils.OSLog;

public class ActivityMonitor implements OneSafe.ApplicationLifecycleListener {
    private final String LOG_TAG = getClass().getSimpleName();
    private boolean started = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads the singleton, so
     * that first getInstance call must come from a thread with a Looper. The timeout then runs on
     * that thread.
     */
    private Handler handler = new Handler();

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //check if the data is being shared to avoid closing i.e.
            if (!ApplicationPreferences.isSharingData()) {
                OneSafe.INSTANCE.logout();
            } else {
                OSLog.i(LOG_TAG,
                        "Application is sharing data! ActivityMonitor timeout has expired but will not lock the application");
                //try to touch
                touch();
            }
        }
    };


    private ActivityMonitor() {
    }

    public static final ActivityMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reset() {
        handler.removeCallbacks(timeoutRunnable);
        AutoLockTimeout timeout = ApplicationPreferences.getAutoLockTimeout();
        if (timeout != AutoLockTimeout.NEVER) {
            // The timeout measurement is multiplied by 1000 as seconds, so a measurement of 30
            // posts the runnable after 30000 ms.
            handler.postDelayed(timeoutRunnable, timeout.getMeasurement() * 1000);
            started = true;
        } else {
            started = false;
        }
    }

    private void touch() {

        // The started flag keeps input that comes before reset, or after logout, from arming the
        // timer.
        if (started) {
            handler.removeCallbacks(timeoutRunnable);
            AutoLockTimeout timeout = ApplicationPreferences.getAutoLockTimeout();
            // If the preference changed to NEVER meanwhile, the pending runnable is removed and
            // nothing new is posted, but started stays true.
            if (timeout != AutoLockTimeout.NEVER) {
                handler.postDelayed(timeoutRunnable, timeout.getMeasurement() * 1000);
            }
        }
    }

    public void dispatchEvent(MotionEvent e) {
        touch();
    }

    public void dispatchEvent(KeyEvent e) {
        touch();
    }

    public void onUserInteraction() {
        touch();
    }

    @Override
    public void logout(Context context) {
        OSLog.d(LOG_TAG, "logout: resetting state");
        handler.removeCallbacks(timeoutRunnable);
        this.started = false;
    }

    private static class SingletonHolder {
        private static final ActivityMonitor INSTANCE = new ActivityMonitor();
    }
}
