/*
 * Small helpers of the bottom bar, also used by the list headers to read theme colours.
 */
package com.solsanor.onesafe.ui.bottombar;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

public class MiscUtils {

    private MiscUtils() {
    }

    /**
     * Reads a colour attribute of the context's theme.
     *
     * @param context a themed context
     * @param color   the attribute, e.g. colorPrimaryDark
     * @return the colour, resolved through a colour resource when the attribute points at one
     */
    public static int getColor(Context context, @AttrRes int color) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(color, value, true);
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /**
     * Converts density independent pixels to pixels.
     */
    static int dpToPixel(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
