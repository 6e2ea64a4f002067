package com.solsanor.onesafe.workflow.viewcontrollers;

import com.solsanor.onesafe.crypto.AuthenticationListener;

/**
 * Authentication listener that ignores every event.
 */
class EmptyAuthenticationListener implements AuthenticationListener {

    @Override
    public void onFailure(int i) {
        // ignored
    }

    @Override
    public void onSuccess(boolean key) {
        // ignored
    }

    @Override
    public void onExcessiveAttempts() {
        // ignored
    }
}
