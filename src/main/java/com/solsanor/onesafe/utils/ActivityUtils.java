/*
 * Returns the user from any activity to MainActivity, finishing the caller and then clearing the
 * default key manager instance.
 */
package com.solsanor.onesafe.utils;

import android.app.Activity;
import android.content.Intent;

import com.solsanor.onesafe.activities.MainActivity;
import com.solsanor.onesafe.crypto.KeyManagerFactory;

/**
 * This class must contain utils message only for activity related elements
 */
public class ActivityUtils {

    private ActivityUtils() {
    }

    public static void goToLoginPage(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        KeyManagerFactory.getDefaultInstance().clear();
    }
}
