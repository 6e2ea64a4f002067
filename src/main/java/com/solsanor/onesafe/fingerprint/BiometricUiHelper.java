/*
 * Wraps the AndroidX BiometricPrompt so a caller can start and cancel a biometric check and hear
 * only about success. startListening builds a fresh prompt each time and authenticates with the
 * caller's CryptoObject; the prompt's results come back to this object as its
 * AuthenticationCallback, running on the main thread. Success is forwarded to the
 * BiometricCallback, while errors and failed attempts are ignored. stopListening cancels the
 * current prompt and drops it.
 */
package com.solsanor.onesafe.fingerprint;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.solsanor.onesafe.R;

public class BiometricUiHelper extends BiometricPrompt.AuthenticationCallback {

    public interface BiometricCallback {
        void onAuthenticated();
    }

    private final BiometricCallback mBiometricCallback;
    private final AppCompatActivity mActivity;
    private final BiometricManager mBiometricManager;
    private final BiometricPrompt.PromptInfo mPromptInfo;
    private BiometricPrompt mBiometricPrompt;

    public BiometricUiHelper(AppCompatActivity activity, BiometricManager biometricManager, BiometricCallback callback) {
        mActivity = activity;
        this.mBiometricManager = biometricManager;
        mBiometricCallback = callback;
        mPromptInfo = new BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.setup_fingerprint_title))
            .setNegativeButtonText(activity.getString(R.string.cancel))
            .setConfirmationRequired(false)
            .build();
    }

    /**
     * Returns false only for the no-hardware and hardware-unavailable results; every other
     * canAuthenticate result, including having nothing enrolled, counts as available.
     */
    private boolean isFingerprintAuthAvailable() {
        return !(mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
            || mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE);
    }

    public void startListening(BiometricPrompt.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        try {
            // A Handler on the main looper, used through its post method as the Executor, makes
            // every callback below run on the UI thread. A new prompt is made on each call, and
            // the field keeps it so stopListening can cancel it.
            mBiometricPrompt = new BiometricPrompt(mActivity, new Handler(Looper.getMainLooper())::post, this);
            mBiometricPrompt.authenticate(mPromptInfo, cryptoObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this with no prompt started, or calling it twice, does nothing because of the null
     * check.
     */
    public void stopListening() {
        if (mBiometricPrompt != null) {
            mBiometricPrompt.cancelAuthentication();
            mBiometricPrompt = null;
        }
    }

    /**
     * Errors, including cancellation, are swallowed, so the caller gets no signal unless
     * authentication succeeds.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        mBiometricCallback.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
    }
}
