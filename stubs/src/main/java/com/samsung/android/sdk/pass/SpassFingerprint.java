/*
 * Stand-in for com.samsung.android.sdk.pass.SpassFingerprint of the Samsung Pass SDK, which is not
 * served by any public repository. The Spass stand-in never enables the fingerprint feature, so the
 * app never has a reason to build one; if it does, identification reports it is unsupported.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    /** Listener of an identification started with {@link #startIdentifyWithDialog}. */
    public interface IdentifyListener {
        /** @param eventStatus 0 or 100 on success, any other value on failure */
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    /**
     * @param context any context
     */
    public SpassFingerprint(Context context) {
    }

    /**
     * Would show Samsung's identification dialog.
     *
     * @throws UnsupportedOperationException always: no Samsung Pass on this device
     */
    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new UnsupportedOperationException("Samsung Pass is not available on this device");
    }
}
