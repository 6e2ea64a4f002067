/*
 * Receives the date chosen in DateDialogFragment as a new Calendar.
 */
package com.solsanor.onesafe.ui;

import java.util.Calendar;

public interface DateDialogFragmentListener {

    void onDateSet(Calendar cal);
}
