/*
 * Static accessors over the app's default SharedPreferences that keep security and UI settings:
 * lock and clipboard timeouts, login lockout, sharing state, file size limits, template countries,
 * persistence contexts and key-derivation iteration counts. Many getters follow one pattern. They
 * read the key, and when it is absent or holds the -1 sentinel, they write a default through the
 * matching setter and return it, so the first read also stores the default. Enum-like settings are
 * stored as an int measurement or ordinal and mapped back with valueOf or getByOrdinal. Two static
 * fields hold process-wide state: a cache for the async image flag, and the share lock value saved
 * by bypassShareLock until restoreShareLock runs. Some setters also reach other parts of the app:
 * the activity monitor, the share timeout job and the logger.
 */
package com.solsanor.onesafe.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.install.Installation;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.scheduler.jobs.ShareTimeoutLockJob;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.ObjectSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state. The accessors resolve preferences through OneSafe.getAppContext(), so
 * they rely on that context being available when called.
 */
public class ApplicationPreferences {

    private static final String LOG_TAG = "ApplicationPreferences";

    /**
     * Cached async image loading flag. Null means it has not been read in this process yet; after
     * the first read isASyncImageLoadingEnabled serves it from memory and setAsyncImageLoading
     * keeps it in step.
     */
    private static Boolean asyncImageLoad;
    /**
     * Non-null only between bypassShareLock and restoreShareLock in this process. It also serves
     * as the guard that makes repeated bypass calls do nothing.
     */
    private static ShareLockTimeout previousShareLockTimeoutValue;

    /**
     * Private, so the class is used only through its static methods.
     */
    private ApplicationPreferences() {
    }

    public static boolean isScreenshotsAllowed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // On first use the key is seeded with false. apply updates the in-memory map at once, so
        // the read below already sees the seeded false rather than the true fallback.
        if (!preferences.contains("com.solsanor.onesafe.preferences.allow-screenshots")) {
            setScreenshotsAllowed(false);
        }
        return preferences.getBoolean("com.solsanor.onesafe.preferences.allow-screenshots", true);
    }

    public static void setScreenshotsAllowed(boolean allows) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.allow-screenshots", allows);

        // apply writes to disk asynchronously, but readers in this process see the new value
        // immediately.
        editor.apply();
    }

    public static long getLoginAttemptsExceededLockTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Returns the stored deadline in epoch milliseconds, or 0 when no lockout was recorded or
        // it was reset.
        return preferences.getLong("com.solsanor.onesafe.preferences.too_much_tries_lock_date",
            0L);
    }

    public static void setLoginAttemptsExceededLockTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        long now = new Date().getTime();
        // The deadline is 15 seconds after now: with now at 1,000,000 ms the stored value is
        // 1,015,000 ms.
        now += 15 * 1000;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("com.solsanor.onesafe.preferences.too_much_tries_lock_date", now);
        editor.apply();
    }

    public static void resetLoginAttemptsLockTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        // Writes 0 instead of removing the key; the getter's fallback is also 0, so both states
        // read the same.
        editor.putLong("com.solsanor.onesafe.preferences.too_much_tries_lock_date", 0L);

        editor.apply();
    }

    public static AutoLockTimeout getAutoLockTimeout() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // -1 marks a missing value; any other stored measurement is passed to valueOf unchanged.
        int measurement = preferences.getInt("com.solsanor.onesafe.preferences.idle-timeout", -1);
        if (measurement == -1) {
            // Seeds the default through the setter, which also resets the activity monitor. The
            // default's measurement is then used directly instead of rereading the key.
            setAutoLockTimeout(AutoLockTimeout.getDefault());
            measurement = AutoLockTimeout.getDefault().getMeasurement();
        }
        return AutoLockTimeout.valueOf(measurement);
    }

    public static void setAutoLockTimeout(AutoLockTimeout timeout) {
        // A null argument stores the default instead of throwing.
        if (timeout == null) {
            timeout = AutoLockTimeout.getDefault();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.idle-timeout", timeout.getMeasurement());

        editor.apply();

        // Runs after the new value is applied, so the monitor is reset on every change of the idle
        // timeout, including the seeding done by getAutoLockTimeout.
        ActivityMonitor.getInstance().reset();
    }


    public static ClipboardClearTimeout getClipboardClearTimeout() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Same -1 sentinel and seed-then-convert pattern as the idle timeout, but with no side
        // effect on the activity monitor.
        int measurement = preferences.getInt("com.solsanor.onesafe.preferences.clipboard-clear-timeout", -1);
        if (measurement == -1) {
            setClipboardClearTimeout(ClipboardClearTimeout.getDefault());
            measurement = ClipboardClearTimeout.getDefault().getMeasurement();
        }
        return ClipboardClearTimeout.valueOf(measurement);
    }

    public static void setClipboardClearTimeout(ClipboardClearTimeout timeout) {
        if (timeout == null) {
            timeout = ClipboardClearTimeout.getDefault();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.clipboard-clear-timeout", timeout.getMeasurement());

        editor.apply();
    }

    public static ShareLockTimeout getShareLockTimeout() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Missing values are seeded with the default. setShareLockTimeout on its own neither
        // schedules nor cancels the share timeout job; only setSharingData does.
        int measurement = preferences.getInt("com.solsanor.onesafe.preferences.share-timeout", -1);
        if (measurement == -1) {
            setShareLockTimeout(ShareLockTimeout.getDefault());
            measurement = ShareLockTimeout.getDefault().getMeasurement();
        }
        return ShareLockTimeout.valueOf(measurement);
    }

    public static void setShareLockTimeout(ShareLockTimeout timeout) {
        if (timeout == null) {
            timeout = ShareLockTimeout.getDefault();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.share-timeout", timeout.getMeasurement());

        editor.apply();
    }

    public static PasswordReminderInterval getPasswordReminderInterval() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Unlike the timeouts, this setting is keyed by the enum ordinal. Reordering the
        // PasswordReminderInterval constants would change which interval a stored number maps to.
        int value = preferences.getInt("com.solsanor.onesafe.preferences.password-reminder-interval", -1);
        if (value == -1) {
            // Seeds the default interval and uses its ordinal as the value to convert.
            setPasswordReminderInterval(PasswordReminderInterval.getDefault());
            value = PasswordReminderInterval.getDefault().ordinal();
        }
        return PasswordReminderInterval.getByOrdinal(value);
    }

    public static void setPasswordReminderInterval(PasswordReminderInterval interval) {
        if (interval == null) {
            interval = PasswordReminderInterval.getDefault();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.password-reminder-interval", interval.ordinal());

        editor.apply();
    }

    public static String getApplicationVersionName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Falls back to an empty name when no version was recorded; the code getter below uses -1
        // for the same case.
        return preferences.getString("com.solsanor.onesafe.preferences.application-version", "");
    }

    public static int getApplicationVersionCode() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        return preferences.getInt("com.solsanor.onesafe.preferences.application-version-code", -1);
    }

    /**
     * Overwrites both version keys with the literal name and code below, in a single apply.
     */
    public static void updateVersionInfo() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("com.solsanor.onesafe.preferences.application-version", "4.5.6");
        editor.putInt("com.solsanor.onesafe.preferences.application-version-code", 234);

        editor.apply();
    }


    public static int getItemListSortPreference() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Returns 4 when no sort choice has been saved. Unlike the seeding getters, it does not
        // write that default back.
        return preferences.getInt("com.solsanor.onesafe.preferences.item-list.sort-by",
            4);
    }

    public static void setItemListSortPreference(int actionId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.item-list.sort-by", actionId);

        editor.apply();
    }

    public static int getItemListLastFirstVisibleItemPreference(String itemListFilterName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // The filter name is appended to the key, so each list filter keeps its own scroll
        // position; for example, filter "recent" uses the key ending in
        // last-first-item-visiblerecent. Filters never saved start at position 0.
        return preferences.getInt("com.solsanor.onesafe.preferences.item-list.last-first-item-visible"
            + itemListFilterName, 0);
    }

    public static void setItemListLastFirstVisibleItemPreference(String itemListFilterName, int firstVisiblePos) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.item-list.last-first-item-visible"
            + itemListFilterName, firstVisiblePos);

        editor.apply();
    }

    public static BackgroundLockTimeout getBackgroundTimeout() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        int measurement = preferences.getInt("com.solsanor.onesafe.preferences.background-timeout", -1);
        if (measurement == -1) {
            // Seeds the default background timeout on first read, with the same -1 sentinel as the
            // other timeouts.
            setBackgroundTimeout(BackgroundLockTimeout.getDefault());
            measurement = BackgroundLockTimeout.getDefault().getMeasurement();
        }
        return BackgroundLockTimeout.valueOf(measurement);
    }

    public static void setBackgroundTimeout(BackgroundLockTimeout backgroundTimeout) {
        if (backgroundTimeout == null) {
            backgroundTimeout = BackgroundLockTimeout.getDefault();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.background-timeout", backgroundTimeout.getMeasurement());

        // commit writes synchronously and returns a success flag, which is ignored here. Most
        // setters from here down use commit instead of apply.
        editor.commit();
    }

    public static ArrayList<String> getListTemplateCountry() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        String countries = preferences.getString("com.solsanor.onesafe.preferences.item-list-template-country", null);

        // No stored list yet: start from ALL plus the device locale's country, persist it and
        // return the same list object.
        if (countries == null) {
            ArrayList<String> countriesList = new ArrayList<>();
            Locale currentLocale = Locale.getDefault();

            countriesList.add("ALL");
            if (currentLocale != null && currentLocale.getCountry() != null) {
                countriesList.add(currentLocale.getCountry());
            }

            // setListTemplateCountry sorts this list in place, so the returned list is sorted too;
            // with locale country AE the result is [AE, ALL].
            setListTemplateCountry(countriesList);
            return countriesList;
        } else {
            try {
                // The stored string is the serialized ArrayList written by setListTemplateCountry;
                // the cast is unchecked.
                return (ArrayList<String>) ObjectSerializer.deserialize(countries);
            } catch (Exception e) {
                // Any deserialization failure is logged, and the default list is rebuilt and
                // stored, overwriting the unreadable value.
                OSLog.e(LOG_TAG, "Fail to retrieve template country from the application preference " + e.toString());
                ArrayList<String> countriesList = new ArrayList<>();
                Locale currentLocale = Locale.getDefault();

                countriesList.add("ALL");
                if (currentLocale != null && currentLocale.getCountry() != null) {
                    countriesList.add(currentLocale.getCountry());
                }

                setListTemplateCountry(countriesList);
                return countriesList;
            }
        }
    }

    public static void setListTemplateCountry(ArrayList<String> countriesList) {
        // A null list is replaced by the same ALL-plus-locale default that the getter builds.
        if (countriesList == null) {
            countriesList = new ArrayList<>();
            Locale currentLocale = Locale.getDefault();

            countriesList.add("ALL");
            if (currentLocale != null && currentLocale.getCountry() != null) {
                countriesList.add(currentLocale.getCountry());
            }
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        // Sorts the caller's list in place before serializing, so the argument itself is
        // reordered.
        Collections.sort(countriesList);
        try {
            editor.putString("com.solsanor.onesafe.preferences.item-list-template-country", ObjectSerializer.serialize(countriesList));
        } catch (Exception e) {
            // If serialization fails nothing is put, so the commit below leaves the previously
            // stored string unchanged.
            OSLog.e(LOG_TAG, "Fail to push the template country in the application preference " + e.toString());
        }

        editor.commit();
    }

    public static boolean isSharingData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());

        // Only the presence of the key matters. The stored value is the time sharing began, in
        // epoch milliseconds, and this getter ignores it.
        boolean sharingData = preferences.contains("com.solsanor.onesafe.preferences.sharing-data");
        OSLog.v(LOG_TAG, "isSharingData: [" + sharingData + "]");
        return sharingData;
    }

    public static void setSharingData(boolean sharingData) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        // Read before the edit, so the job is scheduled or cancelled only when a share lock
        // timeout other than NEVER is configured.
        boolean shareLockEnabled = (getShareLockTimeout() != ShareLockTimeout.NEVER);
        if (sharingData) {
            // Stores the start time of sharing; removing the key in the else branch is what makes
            // isSharingData return false.
            editor.putLong("com.solsanor.onesafe.preferences.sharing-data", System.currentTimeMillis());
            if (shareLockEnabled) {
                ShareTimeoutLockJob.getInstance().schedule();
            }
        } else {
            editor.remove("com.solsanor.onesafe.preferences.sharing-data");
            if (shareLockEnabled) {
                ShareTimeoutLockJob.getInstance().cancel();
            }
        }

        editor.commit();
    }

    /**
     * This method sets the share lock timeout to {@link ShareLockTimeout#NEVER} and set sharing data to true
     */
    public static void bypassShareLock() {
        // Acts only when no bypass is active in this process; a second call before
        // restoreShareLock keeps the first saved value.
        if (previousShareLockTimeoutValue == null) {
            previousShareLockTimeoutValue = getShareLockTimeout();
            // Persisting the saved timeout lets restoreShareLock recover it even after the static
            // field is lost with the process.
            setPreviousShareLockTimeout(previousShareLockTimeoutValue);
            // NEVER is set before setSharingData, which then sees the lock as disabled and
            // schedules no share timeout job.
            setShareLockTimeout(ShareLockTimeout.NEVER);
            setSharingData(true);
        }
    }

    /**
     * This method restore the share lock timeout value
     * and set the sharing data to false.
     * If bypassShareLock has not been invoked before, the selected
     * share lock value will be the one save in the previous value preference
     */
    public static void restoreShareLock() {
        // Without an in-process bypass, the value comes from the persisted previous timeout, or
        // from the current share timeout if none was saved.
        if (previousShareLockTimeoutValue == null) {
            previousShareLockTimeoutValue = getPreviousShareLockTimeout();
        }
        // The timeout is restored first so that setSharingData(false) judges the restored value:
        // if it is not NEVER, the share job is cancelled.
        setShareLockTimeout(previousShareLockTimeoutValue);
        setSharingData(false);
        // Clearing the field re-arms bypassShareLock for its next call.
        previousShareLockTimeoutValue = null;
    }

    private static ShareLockTimeout getPreviousShareLockTimeout() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        int previousShareLockTimeout = preferences.getInt("com.solsanor.onesafe.preferences.previous-share-timeout", -1);

        // -1 means no previous value was saved, so the current share timeout is used instead,
        // seeded if missing. This getter does not write the previous-timeout key.
        if (previousShareLockTimeout == -1) {
            previousShareLockTimeout = ApplicationPreferences.getShareLockTimeout().getMeasurement();
        }

        return ShareLockTimeout.valueOf(previousShareLockTimeout);
    }


    public static void setPreviousShareLockTimeout(ShareLockTimeout timeout) {
        if (timeout == null) {
            // Null is stored as the share timeout default.
            timeout = ShareLockTimeout.getDefault();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.previous-share-timeout", timeout.getMeasurement());

        editor.commit();
    }

    public static boolean isHardwareAccelerationEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Hardware acceleration is seeded as enabled on the first read.
        if (!preferences.contains("com.solsanor.onesafe.preferences.hardware-acceleration")) {
            setHardwareAcceleration(true);
        }
        return preferences.getBoolean("com.solsanor.onesafe.preferences.hardware-acceleration", true);
    }

    /**
     * Private, so within this class only the seeding in isHardwareAccelerationEnabled writes this
     * flag.
     */
    private static void setHardwareAcceleration(boolean acceleration) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.hardware-acceleration", acceleration);

        editor.commit();
    }

    public static int getTentativeLoginAttempts() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Seeds the allowed attempt count with 3 on first use; the setter is private, so within
        // this class 3 is the only value written.
        if (!preferences.contains("com.solsanor.onesafe.preferences.tentative-login-attempts")) {
            setTentativeLoginAttempts(3);
        }
        return preferences.getInt("com.solsanor.onesafe.preferences.tentative-login-attempts", 3);
    }

    private static void setTentativeLoginAttempts(int nbTentativeAttempts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.tentative-login-attempts", nbTentativeAttempts);

        editor.commit();
    }

    public static boolean getDisplayTutorialTab() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        if (!preferences.contains("com.solsanor.onesafe.preferences.tutorial-tab")) {
            // Seeded with false on the first read; the commit makes the following read return
            // false, not the true fallback.
            setDisplayTutorialTab(false);
        }
        return preferences.getBoolean("com.solsanor.onesafe.preferences.tutorial-tab", true);
    }

    public static void setDisplayTutorialTab(boolean displayTutorialTab) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.tutorial-tab", displayTutorialTab);

        editor.commit();
    }

    public static int getLastNewItemTabOpened() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        if (!preferences.contains("com.solsanor.onesafe.preferences.last-new-item-tab-opened")) {
            // The first read stores tab 1 and returns it, because the commit is visible to the
            // read that follows.
            setLastNewItemTabOpened(1);
        }
        return preferences.getInt("com.solsanor.onesafe.preferences.last-new-item-tab-opened", 0);
    }

    public static void setLastNewItemTabOpened(int lastNewItemTabOpened) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.last-new-item-tab-opened", lastNewItemTabOpened);

        editor.commit();
    }

    public static void reset() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Clears every key in the default preferences, including version info, iteration counts
        // and persistence contexts, before the per-activity files are cleared.
        editor.clear();
        editor.commit();

        // Reset all activity manager shared preferences files:
        for (ActivityManager.ActivityKey activityKey : ActivityManager.ActivityKey.values()) {
            // Each activity is handled in its own try, so a failure for one key is logged and the
            // loop continues with the next.
            try {
                Class<? extends AppCompatActivity> activityClass = activityKey.getActivityClass();

                String sharedPreferenceFile = activityClass.getPackage().getName();
                // The file name is the last package segment, a dot and the simple class name; for
                // example, class a.b.settings.MainActivity gives settings.MainActivity.
                sharedPreferenceFile = sharedPreferenceFile.substring(sharedPreferenceFile.lastIndexOf('.') + 1);
                sharedPreferenceFile += "." + activityClass.getSimpleName();

                SharedPreferences sharedPreferences = OneSafe.getAppContext()
                    .getSharedPreferences(sharedPreferenceFile, Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.clear();
                prefEditor.commit();
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "Unexpected exception occurred while clearling the shared preferences!", e);
            }
        }
    }

    public static boolean isASyncImageLoadingEnabled() {
        // The first call reads the flag and seeds it if needed; later calls return the cached
        // value without touching preferences, and only setAsyncImageLoading updates that cache.
        if (asyncImageLoad == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
            if (!preferences.contains("com.solsanor.onesafe.preferences.async-image-load")) {
                // The setter also fills the cache, but the line below reassigns it from the stored
                // value anyway.
                setAsyncImageLoading(true);
            }
            asyncImageLoad = preferences.getBoolean("com.solsanor.onesafe.preferences.async-image-load", true);
        }
        return asyncImageLoad;
    }

    public static void setAsyncImageLoading(boolean asyncImageLoading) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.async-image-load", asyncImageLoading);

        editor.commit();

        // Updated after the commit so the cache matches the stored flag.
        asyncImageLoad = asyncImageLoading;
    }

    public static long getMaxFileSizeInBytes() {
        // Multiplying by a long keeps the product in long range: 6 MB gives 6,291,456 bytes, and
        // 3000 MB gives 3,145,728,000, which would overflow an int.
        return getMaxFileSize() * (1024 * 1024L);
    }

    public static int getMaxFileSize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // -1 marks an absent value and seeds 6 MB; a stored 0 is kept and read back as 0.
        if (preferences.getInt("com.solsanor.onesafe.preferences.max-file-size-in-mb", -1) == -1) {
            setMaxFileSize(6);
        }
        return preferences.getInt("com.solsanor.onesafe.preferences.max-file-size-in-mb", 6);
    }

    public static void setMaxFileSize(int maxFileSizeInMegabytes) {
        // Negative sizes fall back to 6 MB; zero passes through unchanged.
        if (maxFileSizeInMegabytes < 0) {
            maxFileSizeInMegabytes = 6;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.max-file-size-in-mb", maxFileSizeInMegabytes);

        editor.commit();
    }

    public static boolean isTraceLoggingEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        if (!preferences.contains("com.solsanor.onesafe.preferences.trace-logging")) {
            // Seeded with false, which also calls OSLog.setEnableTrace(false) on the first read.
            setTraceLoggingEnabled(false);
        }
        return preferences.getBoolean("com.solsanor.onesafe.preferences.trace-logging", true);
    }

    public static void setTraceLoggingEnabled(boolean isTraceEnabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.trace-logging", isTraceEnabled);

        editor.commit();

        // Applied after the commit so the logger's trace setting follows the stored flag.
        OSLog.setEnableTrace(isTraceEnabled);
    }

    public static boolean isPrivateBrowserAllowCookies() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        if (!preferences.contains("com.solsanor.onesafe.preferences.browser-allow-cookies")) {
            // Cookies in the private browser are seeded as disallowed on the first read.
            setPrivateBrowserAllowCookies(false);
        }
        return preferences.getBoolean("com.solsanor.onesafe.preferences.browser-allow-cookies", true);
    }

    public static void setPrivateBrowserAllowCookies(boolean allowCookie) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.browser-allow-cookies", allowCookie);

        editor.commit();
    }

    public static boolean isPrivateBrowsercAutoSubmit() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        if (!preferences.contains("com.solsanor.onesafe.preferences.browser-auto-submit")) {
            // Auto-submit in the private browser is seeded as off on the first read.
            setPrivateBrowserAutoSubmit(false);
        }
        return preferences.getBoolean("com.solsanor.onesafe.preferences.browser-auto-submit", true);
    }

    public static void setPrivateBrowserAutoSubmit(boolean autoSubmit) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.browser-auto-submit", autoSubmit);

        editor.commit();
    }

    public static String getEntityDeviceId() {
        // Returns the installation's device id as a string only when encryption is enabled and the
        // size limit is above zero; otherwise null. Either check may seed its default.
        if (isEncryptionEnabled()
            && getMaxFileSize() > 0) {
            return Installation.getInstance().getDeviceId().toString();
        }
        return null;
    }

    public static boolean isEncryptionEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        if (!preferences.contains("com.solsanor.onesafe.preferences.encryption-enabled")) {
            // Encryption defaults to enabled: the first read stores true, so a fresh install does
            // not get the false fallback below.
            setEnableEncryption(true);
        }
        return preferences.getBoolean("com.solsanor.onesafe.preferences.encryption-enabled", false);
    }

    public static void setEnableEncryption(boolean enableEncryption) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.solsanor.onesafe.preferences.encryption-enabled", enableEncryption);

        editor.commit();
    }

    public static List<PersistenceContext> getConfiguredPersistenceContexts() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        ArrayList<PersistenceContext> persistenceContexts = new ArrayList<>();

        // Starts from an empty list, which is returned when the key is missing, holds null or
        // fails to deserialize.
        if (preferences.contains("com.solsanor.onesafe.preferences.configured-persistence-contexts")) {

            String persistenceContextsString = preferences.getString(
                "com.solsanor.onesafe.preferences.configured-persistence-contexts", null);

            if (persistenceContextsString != null) {
                try {
                    // Unchecked cast of the serialized ArrayList written by
                    // setConfiguredPersistenceContexts.
                    persistenceContexts = (ArrayList<PersistenceContext>) ObjectSerializer
                        .deserialize(persistenceContextsString);

                } catch (Exception e) {
                    // On failure the exception is logged and the empty list stays as the result.
                    OSLog.e(LOG_TAG,
                        "Unexpected exception occurred while deserializing the PersistenceContexts!", e);
                }
            }
        }

        return persistenceContexts;
    }

    public static void setConfiguredPersistenceContexts(List<PersistenceContext> persistenceContexts) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        ArrayList<PersistenceContext> persistenceContextsArray = new ArrayList<>();
        // Copies into an ArrayList before serializing, matching the type the getter casts back to;
        // a null argument would throw from addAll.
        persistenceContextsArray.addAll(persistenceContexts);

        try {
            editor.putString("com.solsanor.onesafe.preferences.configured-persistence-contexts",
                ObjectSerializer.serialize(persistenceContextsArray));
        } catch (Exception e) {
            // On a serialization failure nothing is put, so the commit keeps the earlier stored
            // list.
            OSLog.e(LOG_TAG,
                "Failed to persist PersistenceContexts to ApplicationPreferences!", e);
        }
        editor.commit();
    }

    public static boolean addConfiguredPersistenceContext(PersistenceContext persistenceContext) {

        // Works on a freshly deserialized list, so changes reach storage only through
        // setConfiguredPersistenceContexts below.
        List<PersistenceContext> persistenceContexts = getConfiguredPersistenceContexts();

        boolean contextExists = false;
        // Contexts are unique by name: a name already stored makes the call return false without
        // writing.
        for (PersistenceContext persCont : persistenceContexts) {
            if (persCont.getName().equals(persistenceContext.getName())) {
                contextExists = true;
                break;
            }
        }

        if (!contextExists) {
            // Returns what List.add reports, which for an ArrayList is true.
            boolean persisted = persistenceContexts.add(persistenceContext);
            setConfiguredPersistenceContexts(persistenceContexts);
            return persisted;
        }

        return false;
    }

    public static boolean removeConfiguredPersistenceContext(PersistenceContext persistenceContext) {

        List<PersistenceContext> persistenceContexts = getConfiguredPersistenceContexts();

        PersistenceContext persCont = null;
        // The name match only decides whether the list is rewritten. The removal below calls
        // List.remove with the argument object, so it matches by PersistenceContext equality.
        for (PersistenceContext tmpPersCont : persistenceContexts) {
            if (tmpPersCont.getName().equals(persistenceContext.getName())) {
                persCont = tmpPersCont;
                break;
            }
        }

        boolean removed = false;
        if (persCont != null) {
            removed = persistenceContexts.remove(persistenceContext);
            // The list is written back whenever a name matched, even if remove found nothing.
            setConfiguredPersistenceContexts(persistenceContexts);
        }

        return removed;
    }

    public static int getIterationCount() {
        // Uses the default password manager's current password type to choose the fallback count.
        return getIterationCount(DefaultPasswordManager.getInstance().getPasswordType());
    }

    public static void setIterationCount(int iterationCount) {
        // A negative count is replaced by the TriPin count for the TriPinViewController password
        // type, and by the default count otherwise.
        if (iterationCount < 0) {
            PasswordType passwordType = DefaultPasswordManager.getInstance().getPasswordType();
            if (passwordType == PasswordType.TriPinViewController) {
                iterationCount = CryptoUtils.TRIPIN_ITERATION_COUNT;
            } else {
                iterationCount = CryptoUtils.DEFAULT_ITERATION_COUNT;
            }
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("com.solsanor.onesafe.preferences.iteration-count", iterationCount);

        editor.commit();

        // Storing a count always clears the pending count, so this must run before any new pending
        // value is set.
        removePendingIterationCount();
    }

    public static int getIterationCount(PasswordType passwordType) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        int iterationCount = preferences.getInt("com.solsanor.onesafe.preferences.iteration-count", -1);
        // -1 means no count is stored; the fallback depends on the passed type, for example
        // TriPinViewController selects TRIPIN_ITERATION_COUNT.
        if (iterationCount == -1) {
            if (passwordType == PasswordType.TriPinViewController) {
                iterationCount = CryptoUtils.TRIPIN_ITERATION_COUNT;
            } else {
                iterationCount = CryptoUtils.DEFAULT_ITERATION_COUNT;
            }
            // No stored count yet: persist the default and record a pending count
            setIterationCount(iterationCount);
            // Must follow setIterationCount, because that call removes the pending key; in the
            // reverse order the pending count would be erased at once.
            setPendingIterationCount(iterationCount);
        }
        // Rereads the stored value, which now equals the count just written.
        return preferences.getInt("com.solsanor.onesafe.preferences.iteration-count", iterationCount);
    }

    public static int getPendingIterationCount() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Returns -1 when no pending count is recorded.
        return preferences.getInt("com.solsanor.onesafe.preferences.pending-iteration-count", -1);
    }

    public static void setPendingIterationCount(int pendingIterationCount) {
        // Negative values are ignored, leaving any existing pending count in place.
        if (pendingIterationCount >= 0) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("com.solsanor.onesafe.preferences.pending-iteration-count", pendingIterationCount);

            editor.commit();
        }
    }

    /**
     * Also called by setIterationCount each time a count is stored.
     */
    public static void removePendingIterationCount() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove("com.solsanor.onesafe.preferences.pending-iteration-count");

        editor.commit();

    }
}
