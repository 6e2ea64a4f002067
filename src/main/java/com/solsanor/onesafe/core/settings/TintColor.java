package com.solsanor.onesafe.core.settings;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.solsanor.onesafe.R;

/**
 * Specifies valid tint color options.
 * Possible colors, with their ids. Used for persistence.
 */
public enum TintColor {

    purple(R.string.purple, R.color.tintPurple, R.style.ThemePurple, R.style.ThemePurpleTransparent, 1),
    green(R.string.green, R.color.tintGreen, R.style.ThemeGreen, R.style.ThemeGreenTransparent, 2),
    blue(R.string.blue, R.color.tintBlue, R.style.ThemeBlue, R.style.ThemeBlueTransparent, 3),
    yellow(R.string.yellow, R.color.tintYellow, R.style.ThemeYellow, R.style.ThemeYellowTransparent, 4),
    brown(R.string.brown, R.color.tintBrown, R.style.ThemeBrown, R.style.ThemeBrownTransparent, 5),
    red(R.string.red, R.color.tintRed, R.style.ThemeRed, R.style.ThemeRedTransparent, 6),
    orange(R.string.orange, R.color.tintOrange, R.style.ThemeOrange, R.style.ThemeOrangeTransparent, 7),
    grey(R.string.gray, R.color.tintGrey, R.style.ThemeGrey, R.style.ThemeGreyTransparent, 8),
    pink(R.string.pink, R.color.tintPink, R.style.ThemePink, R.style.ThemePinkTransparent, 9),
    cyan(R.string.cyan, R.color.tintCyan, R.style.ThemeCyan, R.style.ThemeCyanTransparent, 10),
    lavender(R.string.lavender, R.color.tintLavender, R.style.ThemeLavender, R.style.ThemeLavenderTransparent, 11);

    public final int themeResId;
    public final int themeTransparentResId;
    public final int tintId;
    private final int titleResId;
    private final int colorResId;

    /**
     * Creates the color theme
     *
     * @param titleResId          names of the colors
     * @param colorResId          the colors
     * @param themeResId          used by the app
     * @param themeTransparentResId transparent variant of the theme
     * @param tintId              Used for loading purposes, to identify the tint
     */
    TintColor(int titleResId, int colorResId, int themeResId, int themeTransparentResId, int tintId) {

        this.titleResId = titleResId;
        this.colorResId = colorResId;
        this.themeResId = themeResId;
        this.themeTransparentResId = themeTransparentResId;
        this.tintId = tintId;
    }

    /**
     * Internal method to navigate the enum to fetch one of the tints
     *
     * @param id the persisted tint id
     * @return a valid {@link com.solsanor.onesafe.core.settings.TintColor} scheme for use in the app, by id, returns a
     * default tint scheme if provided id doesn't match any available
     */
    public static TintColor valueOfFromId(long id) {
        for (TintColor color : values()) {
            if (color.tintId == id) {
                return color;
            }
        }
        return blue;
    }

    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    public int getColor(Context context) {
        return ContextCompat.getColor(context, colorResId);
    }
}
