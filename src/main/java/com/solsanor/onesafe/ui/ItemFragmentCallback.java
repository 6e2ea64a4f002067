/*
 * Contract for the host of item fragments: it holds the item and its current state, notifies
 * registered listeners of each old-to-new state change, and advances or completes the flow on
 * request.
 */
package com.solsanor.onesafe.ui;

import com.solsanor.onesafe.crypto.CryptoException;

public interface ItemFragmentCallback {


    byte CREATE_ITEM = 1;
    byte EXISTING_ITEM = 4;
    byte EDIT_ITEM = 8;

    void addStateChangeListener(StateChangeListener listener);

    boolean removeStateChangeListener(StateChangeListener listener);

    int getCurrentState();

    ICItem getItem();

    void onComplete();

    void advanceState() throws CryptoException;

    static interface StateChangeListener {
        public void onStateChange(int oldState, int newState);
    }
}
