/*
 * Listener of the bottom bar: told the id of the tab the user (or the code) has just selected.
 */
package com.solsanor.onesafe.ui.bottombar;

import androidx.annotation.IdRes;

public interface OnTabSelectListener {

    /**
     * Called when a tab other than the current one becomes selected.
     *
     * @param tabId the id given to the tab in the tab XML resource
     */
    void onTabSelected(@IdRes int tabId);
}
