package com.solsanor.onesafe.crypto;

/**
 * Callback receiving the result of an authentication attempt
 */
public interface AuthenticationListener {
    void onSuccess(boolean isPasswordExpired);

    void onExcessiveAttempts();

    void onFailure(int remainTries);
}
