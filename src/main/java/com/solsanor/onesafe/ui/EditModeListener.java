/*
 * Receives changes of edit mode together with a displayer flag.
 */
package com.solsanor.onesafe.ui;

public interface EditModeListener {
    public void onEditModeChange(boolean editMode, boolean isDisplayer);
}
