/*
 * Registry of the app's bundled fonts. Each constant loads its font file from the app assets once,
 * when the enum class is first used, and text views look fonts up by constant name.
 * OneSafe.INSTANCE must be available before any code touches LBTypeFace, or class initialisation
 * fails.
 */
package com.solsanor.onesafe.ui;

import android.graphics.Typeface;
import android.widget.TextView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

public enum LBTypeFace {

    TypeFaceRegular(Typeface.createFromAsset(OneSafe.INSTANCE.getAssets(),
            "fonts/Roboto-Regular.ttf")), TypeFaceBold(Typeface.createFromAsset(
            OneSafe.INSTANCE.getAssets(), "fonts/Roboto-Bold.ttf")), TypeFaceLight(Typeface.createFromAsset(
            OneSafe.INSTANCE.getAssets(), "fonts/Roboto-Light.ttf")), TypeFaceThin(Typeface.createFromAsset(
            OneSafe.INSTANCE.getAssets(), "fonts/Roboto-Thin.ttf")), TypeFaceUltraBold(Typeface.createFromAsset(
            OneSafe.INSTANCE.getAssets(), "fonts/Roboto-Black.ttf")), TypeFaceMedium(Typeface.createFromAsset(
            OneSafe.INSTANCE.getAssets(), "fonts/Roboto-Medium.ttf")), TypeFacePassword(Typeface.createFromAsset(
            OneSafe.INSTANCE.getAssets(), "fonts/CourierNewPS-BoldMT.ttf")), TypeFaceIcon(Typeface.createFromAsset(
            OneSafe.INSTANCE.getAssets(), "fonts/icomoon.ttf"));

    private static final String LOG_TAG = "LBTypeFace";

    private Typeface typeface;

    private LBTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Maps a constant name such as "TypeFaceBold" to its font. An unknown name is logged and
     * TypeFaceRegular is returned instead, so "Bold" gives the regular font. A null name makes
     * valueOf throw NullPointerException, which is not caught here.
     */
    public static Typeface getTypefaceFor(String name) {
        LBTypeFace returnTypeFace = TypeFaceRegular;

        try {
            returnTypeFace = LBTypeFace.valueOf(name);
        } catch (IllegalArgumentException iae) {
            OSLog.e(LOG_TAG, "Supplied name not found as a declared TypeFace: [" + name + "]", iae);
        }

        return returnTypeFace.typeface;
    }

    /**
     * Returns true when StringUtils.hasText accepts the name and setting the font throws nothing,
     * even when an unknown name fell back to the regular font. A rejected name sets
     * TypeFaceRegular and returns false. Other exceptions are logged rather than thrown.
     */
    public static boolean setTypeFace(TextView  tv, String tf) {
        boolean isSuccess = false;
        if (StringUtils.hasText(tf)) {
            try {
                tv.setTypeface(LBTypeFace.getTypefaceFor(tf));
                isSuccess = true;
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "Could not get typeface for name [" + tf + "] : " + e.getMessage());
            }
        } else {
            OSLog.w(LOG_TAG, "No typeface specified for component. Defaulting to [TypeFaceRegular]");
            tv.setTypeface(LBTypeFace.TypeFaceRegular.getTypeFace());
        }

        return isSuccess;
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
