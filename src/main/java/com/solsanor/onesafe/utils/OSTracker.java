/*
 * Picks an analytics tracker for activity lifecycle events based on which store installed the app.
 * getInstance lazily builds one DelegatingOSTracker, which checks the installer package against
 * the Google Play names and wraps either a GoogleEasyTracker, reached entirely through reflection,
 * or a no-op EmptyTracker. Lifecycle calls on the delegate are forwarded to each tracker in its
 * list. When the package manager reports no installer, the installer name falls back to the first
 * entry of the bundled market_package string array.
 */
package com.solsanor.onesafe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class OSTracker {
    private static final String AMAZON_MARKET_PACKAGE_NAME = "com.amazon.venezia";
    private static final String LOG_TAG = OSTracker.class.getSimpleName();
    private static final List<String> GOOGLE_PLAY_PACKAGE_NAMES = new GooglePlayPackageList();
    private static OSTracker instance;

    /**
     * Creates the tracker on the first call only; later calls return the same object and ignore
     * their context argument.
     */
    public static OSTracker getInstance(Context context) {
        if(instance == null) {
            instance = new DelegatingOSTracker(context);
        }

        return instance;
    }

    public abstract void activityStart(Activity activity);

    public abstract void activityStop(Activity activity);

    public abstract void activityCreate(Activity activity);

    public static boolean isAmazonMarket(Context context) {
        String marketName = getInstallerPackageName(context);

        // Exact string comparison against the single Amazon store package name.
        return marketName.equals(AMAZON_MARKET_PACKAGE_NAME);
    }

    public static boolean isGooglePlayStore(Context context) {
        String marketName = getInstallerPackageName(context);

        // True only when the installer name exactly matches one of the two entries in
        // GooglePlayPackageList.
        return GOOGLE_PLAY_PACKAGE_NAMES.contains(marketName);
    }

    private static String getInstallerPackageName(Context context) {
        PackageManager manager = context.getPackageManager();
        // The package name comes from the application context held by OneSafe; the passed context
        // only supplies the PackageManager.
        String packageName = OneSafe.getAppContext().getPackageName();

        String installer = manager.getInstallerPackageName(packageName);

        OSLog.d(LOG_TAG, "getInstallerPackageName() : [" + installer + "]");

        // PackageManager returns null when no installing store is recorded, for example after an
        // adb install, so the build-time resource value is used instead.
        if (installer == null) {
            installer = getPacakgeNameFromBuild();
        }

        return installer;
    }

    private static String getPacakgeNameFromBuild() {
        Resources res = OneSafe.getAppContext().getResources();
        // Only index 0 of the market_package array is read.
        TypedArray values = res.obtainTypedArray(R.array.market_package);
        String installedMarket = values.getString(0);

        // A TypedArray must be recycled after use, so the value is copied out first.
        values.recycle();

        return installedMarket;
    }

    /**
     * Filled in its constructor, so the static list holds exactly these two names.
     */
    private static class GooglePlayPackageList extends ArrayList<String> {
        private static final long serialVersionUID = -5347874210241073914L;

        public GooglePlayPackageList() {
            add("com.android.vending");
            add("com.google.play");
        }
    }

    private static class EmptyTracker extends OSTracker {

        private EmptyTracker() {
            super();
            OSLog.d(LOG_TAG, "Empty OSTracker initialized successfully.");
        }

        @Override
        public void activityStart(Activity activity) {
            //do Nothing
        }

        @Override
        public void activityStop(Activity activity) {
            //do Nothing
        }

        @Override
        public void activityCreate(Activity activity) {
            //do Nothing
        }
    }

    private static class GoogleEasyTracker extends OSTracker {
        private Object reference;
        private boolean enabled;

        /**
         * Any failure while loading EasyTracker is caught, which leaves enabled false and turns
         * the start and stop calls into no-ops.
         */
        private GoogleEasyTracker(Context context) {
            super();
            try {
                Class<?> trackerClazz = Class.forName("com.google.analytics.tracking.android.EasyTracker");
                OSLog.d(LOG_TAG, "Obtained EasyTracker Reference");

                Method getInstance = trackerClazz
                        .getDeclaredMethod("getInstance", new Class[]{Context.class});
                OSLog.d(LOG_TAG, "Obtained EasyTracker getInstance method");

                // getInstance is static, so it is invoked with a null receiver.
                reference = getInstance.invoke(null, new Object[]{context});
                enabled = true;
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "Exception initializing Google EasyTracker classes. Tracking will be disabled.");
            }
            OSLog.d(LOG_TAG, "Google EasyTracker initialized successfully.");
        }

        public void activityStart(Activity activity) {
            if(enabled) {
                try {
                    // The method is looked up again on every call, and getDeclaredMethod only
                    // finds methods declared directly on the runtime class of reference; lookup
                    // and invocation errors are logged and not rethrown.
                    Method activityStart = reference.getClass().getDeclaredMethod("activityStart", new Class[]{Activity.class});

                    activityStart.invoke(reference, activity);
                } catch (Exception ignore) {
                    OSLog.e(LOG_TAG, "Exception occurred while invoking activityStart method", ignore);
                }
            }
        }

        public void activityStop(Activity activity) {
            if(enabled) {
                try {
                    Method activityStop = reference.getClass().getDeclaredMethod("activityStop", new Class[]{Activity.class});

                    activityStop.invoke(reference, activity);
                } catch (Exception ignore) {
                    OSLog.e(LOG_TAG, "Exception occurred while invoking activityStop method", ignore);
                }
            }
        }

        @Override
        public void activityCreate(Activity activity) {
            //do Nothing
        }
    }

    private static class DelegatingOSTracker extends OSTracker {
        /**
         * The constructor adds exactly one tracker, so each forwarded call reaches that single
         * delegate.
         */
        private List<OSTracker> trackers = new LinkedList<>();

        private DelegatingOSTracker(Context context) {
            super();
            OSTracker osTracker;
            // Google Play installs get the reflective tracker; every other store, including
            // Amazon, gets the no-op tracker.
            if(isGooglePlayStore(context)) {
                osTracker = new GoogleEasyTracker(context);
                OSLog.d(LOG_TAG, "Added GoogleEasyTracker to list of trackers.");
            } else {
                osTracker = new EmptyTracker();
                OSLog.d(LOG_TAG, "Added Empty to list of trackers.");
            }
            trackers.add(osTracker);

            OSLog.d(LOG_TAG, "Delegating OSTracker initialized successfully.");
        }

        @Override
        public void activityStart(Activity activity) {
            for(OSTracker tracker : trackers) {
                tracker.activityStart(activity);
            }
        }

        @Override
        public void activityStop(Activity activity) {
            for(OSTracker tracker : trackers) {
                tracker.activityStop(activity);
            }
        }

        @Override
        public void activityCreate(Activity activity) {
            for(OSTracker tracker : trackers) {
                tracker.activityCreate(activity);
            }
        }
    }
}
