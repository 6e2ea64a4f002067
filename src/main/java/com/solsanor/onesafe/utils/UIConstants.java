package com.solsanor.onesafe.utils;

/**
 * Constants for UI Styles used within the OneSafe project
 */
public interface UIConstants {

    // default item category icon
    String ICON_CATEGORY_DEFAULT = "CategoryIcons/folder.png";
}
