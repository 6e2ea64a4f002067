package com.solsanor.onesafe.core.settings;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.ui.UIUtils;

/**
 * The enum ListIconSize.
 */
public enum ListIconSize {

    /** The medium. */
    MEDIUM (210,210),

 /** The list medium. */
    MEDIUMLIST (90,90);
 /** The height. */
    private int height;
    /** The width. */
    private int width;

    /**
     * Instantiates a new list icon size.
     *
     * @param height the height
     * @param width the width
     */
    private ListIconSize(int height,int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * Gets the height.
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets the width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }
    /**
     * Gets the title id.
     *
     * @return the title id
     */
    public int getTitleId() {
        // Relies on the list_icon_size array having one entry per constant in declaration order.
        return UIUtils.getResourceIdFromArray(R.array.list_icon_size, this.ordinal());
    }

    /**
     * Get the default ListIconSize.
     *
     * @return the default ListIconSize
     */
    public static ListIconSize getDefault() {
        return MEDIUM;
    }
    /**
     * Get the default Listmode ListIconSize.
     *
     * @return the default ListIconSize in list mode
     */
    public static ListIconSize getDefaultList() {
        return MEDIUMLIST;
    }
    /**
     * Value of.
     *
     * @param measurement the measurement
     * @return the list icon size
     */
    public static ListIconSize valueOf(int measurement) {
        // Falls back to MEDIUM when no height matches, so an unknown measurement never yields
        // null.
        ListIconSize retval = ListIconSize.getDefault();
        for (ListIconSize v : values()) {
            // Matches on height only; with equal heights the last constant in declaration order
            // would win.
            if (v.height == measurement) {
                retval = v;
            }
        }
        return retval;
    }

    /**
     * Gets the ListIconSize by ordinal.
     *
     * @param ordinal the ordinal
     * @return the by ordinal
     */

    public static ListIconSize getByOrdinal(int ordinal) {
        // Returns null for an ordinal outside 0 to values().length - 1.
        ListIconSize retval = null;
        for (ListIconSize e : values()) {
            if (e.ordinal() == ordinal) {
                retval = e;
                break;
            }
        }
        return retval;
    }
}
