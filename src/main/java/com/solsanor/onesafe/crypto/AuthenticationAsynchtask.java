/*
 * Checks or sets the user's password on a background thread and reports the outcome to an
 * AuthenticationListener. doInBackground first loads the Android key store. It then either
 * authenticates the given password or, when a PasswordType was supplied, stores it as that type's
 * password through the PasswordManager. A failure records its kind in LogingError and cancels the
 * task, so AsyncTask delivers onCancelled instead of onPostExecute, and onCancelled turns that
 * kind into onFailure or onExcessiveAttempts. A success or an expired password reaches
 * onPostExecute, which passes the expiry flag to onSuccess.
 */
package com.solsanor.onesafe.crypto;

import android.os.AsyncTask;

import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.utils.OSLog;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * This is a class for checking the authentication before entering the OneSafe. The user password
 * is provided to the class then, according to the result, the onSuccess or the onFailure method
 * from the AuthenticationListener interface is called.
 * Since the operation can take time, this is done in a separate thread.
 * The listener must implement onSuccess(boolean) and onFailure(int) functions
 */
public class AuthenticationAsynchtask extends AsyncTask<String, Integer, Boolean> {
    private static final String LOG_TAG = "Authentication Asynchtask";
    private static final String KEY_ALIAS = "password";
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";
    private static final byte[] IV = {16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};
    private static final String AndroidKeyStore = "AndroidKeyStore";
    private AuthenticationListener authListener = null;
    private PasswordManager passwordManager;
    private PasswordType passwordType;
    private KeyStore keyStore;

    /**
     * Written by doInBackground just before cancel(true) and read by onCancelled; it stays
     * NO_ERROR when the task is cancelled from outside.
     */
    private ErrorOccuring LogingError = ErrorOccuring.NO_ERROR;


    public AuthenticationAsynchtask(AuthenticationListener authListener, PasswordManager passwordManager
    ) {
        // A null PasswordType makes doInBackground authenticate the password rather than set it.
        this(authListener, passwordManager, null);
    }

    public AuthenticationAsynchtask(AuthenticationListener authListener, PasswordManager passwordManager, PasswordType passwordType) {
        this.authListener = authListener;
        this.passwordManager = passwordManager;
        this.passwordType = passwordType;
    }


    @Override
    protected Boolean doInBackground(String... passwordStrings) {
        // execute must be given at least one string, otherwise this throws; only the first string
        // is used.
        final String passwordStr = passwordStrings[0];

        // Key store failures are only printed, and the password check goes on regardless.
        try {
            keyStore = KeyStore.getInstance(AndroidKeyStore);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        try {
            if (keyStore != null) keyStore.load(null);
        } catch (IOException | CertificateException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        OSLog.d(LOG_TAG, "Password for authentication");

        Boolean passwordExpired = Boolean.FALSE;
        try {
            // Expiry is caught here so the attempt still counts as successful, the lock time is
            // reset and onSuccess later receives true.
            try {
                if (passwordType == null) {
                    passwordManager.authenticate(passwordStr);
                } else {
                    passwordManager.setPassword(passwordType, passwordStr);
                }
            } catch (PasswordExpiredException pe) {
                OSLog.w(LOG_TAG, "Password has expired.", pe);
                passwordExpired = Boolean.TRUE;
            }
            OSLog.d(LOG_TAG, "Password authenticated");
            ApplicationPreferences.resetLoginAttemptsLockTime();
        } catch (LoginAttemptsExceeded exceeded) {
            OSLog.e(LOG_TAG, "LoginAttemptsExceeded! Putting retrievable password");
            LogingError = ErrorOccuring.EXCESSIVE_ATTEMPTS;
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the true
            // returned below never reaches onSuccess.
            cancel(true);
            passwordExpired = true;
        } catch (CryptoException e) {
            OSLog.e(LOG_TAG, "Login Failure! Calling listener");
            LogingError = ErrorOccuring.INVALID_PASSWORD;
            cancel(true);
            passwordExpired = true;
        }

        return passwordExpired;
    }

    @Override
    protected void onPostExecute(Boolean passwordExpired) {
        super.onPostExecute(passwordExpired);
        if (authListener != null) {
            authListener.onSuccess(passwordExpired);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (authListener != null) {
            switch (LogingError) {
                case INVALID_PASSWORD:
                    authListener.onFailure(passwordManager.getTentativeRemain());
                    break;
                case EXCESSIVE_ATTEMPTS:
                    authListener.onExcessiveAttempts();
                    break;
                // Reached when the task was cancelled without a recorded error; it is reported as
                // an ordinary failure with the remaining tries.
                case NO_ERROR:
                default:
                    authListener.onFailure(passwordManager.getTentativeRemain());
                    break;
            }
        }
    }

    /**
     * enum for error occuring during the logging
     */
    private enum ErrorOccuring {
        NO_ERROR,
        EXCESSIVE_ATTEMPTS,
        INVALID_PASSWORD;
    }
}
