package com.solsanor.onesafe.workflow.viewcontrollers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solsanor.onesafe.crypto.PasswordType;

import java.lang.ref.WeakReference;

/**
 * Handles password entered events to be communicated to a callback instance
 *
 */
public class PasswordEnteredHandler extends Handler {

    private String LOG_TAG = this.getClass().getSimpleName();

    private final WeakReference<PasswordEnteredCallback> callback;

    /**
     * Password passwordEntered callback
     */
    public interface PasswordEnteredCallback {
        /**
         * Called when the user has finished entering a password.
         *
         * @param passwordString the entered password as a string
         * @param passwordType   submitted password type, or null if unchanged
         */
        void passwordEntered(String passwordString, PasswordType passwordType);

    }

    public PasswordEnteredHandler(PasswordEnteredCallback callback) {
        super();
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null && bundle.getBoolean("passwordEntered", false)) {
            PasswordEnteredCallback delegate = this.callback.get();
            if (delegate != null) {
                delegate.passwordEntered(bundle.getString("passwordString"), null);
            }
        }
    }
}
