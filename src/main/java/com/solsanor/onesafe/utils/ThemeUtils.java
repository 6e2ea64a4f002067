/*
 * Stores the user's chosen tint id in the private "application-theme" preferences file and applies
 * the matching theme resource to activities. setTheme saves the id and reapplies it at once, while
 * the onActivityCreate methods read it back, defaulting to purple when nothing is stored, and call
 * Activity.setTheme with either the normal or the transparent resource of that tint. The remaining
 * helpers resolve the accent color of a context's current theme and derive a faint version of it.
 */
package com.solsanor.onesafe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.solsanor.onesafe.core.settings.TintColor;

public class ThemeUtils {

    public static void setTheme(AppCompatActivity currentActivity, TintColor tintColor) {
        final SharedPreferences themePreferences = currentActivity.getSharedPreferences("application-theme", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the read in the next call already sees the new id.
        themePreferences.edit().putInt("com.solsanor.onesafe.preferences.current-theme", tintColor.tintId).apply();

        onActivityCreateSetTheme(currentActivity);
    }


    public static void onActivityCreateSetTheme(AppCompatActivity activity) {
        final SharedPreferences themePreferences = activity.getSharedPreferences("application-theme", Context.MODE_PRIVATE);
        // Falls back to the purple tint id when no theme has been saved yet.
        TintColor tintColor = TintColor.valueOfFromId(
                themePreferences.getInt("com.solsanor.onesafe.preferences.current-theme",
                        TintColor.purple.tintId));

        onActivityCreateSetCustomTheme(activity, tintColor);
    }

    public static void onActivityCreateSetTransparentTheme(AppCompatActivity activity) {
        final SharedPreferences themePreferences = activity.getSharedPreferences("application-theme", Context.MODE_PRIVATE);
        TintColor tintColor = TintColor.valueOfFromId(
                themePreferences.getInt("com.solsanor.onesafe.preferences.current-theme",
                        TintColor.purple.tintId));

        onActivityCreateSetCustomTransparentTheme(activity, tintColor);
    }

    private static void onActivityCreateSetCustomTheme(AppCompatActivity activity, TintColor tintColor) {
        // Activity.setTheme only affects views inflated afterwards, so callers use it during
        // activity creation.
        activity.setTheme(tintColor.themeResId);
    }

    private static void onActivityCreateSetCustomTransparentTheme(AppCompatActivity activity, TintColor tintColor) {
        activity.setTheme(tintColor.themeTransparentResId);
    }

    public static TintColor getCurrentTintColor(Activity activity) {
        final SharedPreferences themePreferences = activity.getSharedPreferences("application-theme", Context.MODE_PRIVATE);
        TintColor tintColor = TintColor.valueOfFromId(
                themePreferences.getInt("com.solsanor.onesafe.preferences.current-theme",
                        TintColor.purple.tintId));

        return tintColor;
    }

    public static int getThemeAccentColor(final Context context) {
        int colorAttr = R.attr.colorAccent;
        TypedValue outValue = new TypedValue();
        // Passing true follows attribute references, so outValue.data holds the final packed ARGB
        // color.
        context.getTheme().resolveAttribute(colorAttr, outValue, true);
        return outValue.data;
    }

    public static int getThemeDimmedOutAccentColor(final Context context) {
        int color = getThemeAccentColor(context);
        float percent = 0.1f;
        // Keeps the RGB channels and scales alpha to 10 percent; an opaque accent with alpha 255
        // gives 25.5, rounded to 26.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * percent));
    }

}
