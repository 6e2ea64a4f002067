/*
 * Runs a Google Play licensing check through a LicenseChecker with a RelaxedPolicy and passes the
 * result to a callback supplied by the caller. A holder class creates one shared instance. Calling
 * setCallback with a non-null callback starts the check unless a result has already come back. The
 * inner callback forwards each outcome and then sets accessChecked. The instance listens for
 * logout, which clears that flag so that the next setCallback runs the check again.
 */
package com.solsanor.onesafe.core;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.RelaxedPolicy;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.OSLog;

/**
 * The OS licence checker.
 */
public class OSLicenseChecker implements OneSafe.ApplicationLifecycleListener {

    /** The log tag. */
    private String LOG_TAG = getClass().getSimpleName();
    /** The public key. */
    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqPRp1CGIACY8lU8J1EymYwzITOAlQEFWMWymhvUdXhGsGqdx9nHfVWaVoYq6csTQIfp0BLGDZXg604C7KM5z05NL07i+NpntShP7liG4m/qhPJ5Ct6f6pWW0QTom18vjMBBth4U5LADrz4+A0RmROBmez1aSrB/7sErxPIOsnIkuJ6cA2woZYiO6M5JZdQuL2W5VvFyt6BzM4pda1mkKIf8ZMhOr/3mCOSRFx0kyFtla5bVRkYn/jJ4chViKA9cLPLFKgQXcJoeX6UUDHc16N/99WpHpiBbhQ6O85jkFiiP2tvrdcMsW4oanGDt1loJ/y80upHtf9v+3JnoIq7fIywIDAQAB";

    /** The callback. */
    private LicenseCheckerCallback callback;

    /**
     * Internal callback handed to the library. It is kept apart from the caller's callback field
     * so that the caller can be replaced without touching the pending check.
     */
    private LicenseCheckerCallback mLicenseCheckerCallback;

    private LicenseChecker mChecker;

    /**
     * Set by any of the three outcomes and cleared on logout. It stays false while a check is
     * pending, so it records that a result arrived, not that a check started.
     */
    private boolean accessChecked;

    private OSLicenseChecker() {
        mLicenseCheckerCallback = new OSLicenseCheckerCallback();
        Context ctx = OneSafe.getAppContext();
        mChecker =
                new LicenseChecker(ctx, new RelaxedPolicy(), BASE64_PUBLIC_KEY);
        // Registration happens on construction, so logout events reach this object only after
        // getInstance has first been called.
        OneSafe.INSTANCE.addApplicationLifecycleListener(this);
    }

    /**
     * The os license checker callback.
     */
    private class OSLicenseCheckerCallback implements LicenseCheckerCallback {

        /*
         * (non-Javadoc)
         * @see com.google.android.vending.licensing.LicenseCheckerCallback#allow(int)
         */
        @Override
        public void allow(int reason) {
            OSLog.v(LOG_TAG, "allow() : reason [" + reason + "]");
            if (callback != null) {
                callback.allow(reason);
            }
            // The flag is set after forwarding, so the caller's callback still sees accessChecked
            // as false while it runs.
            accessChecked = true;
        }

        /*
         * (non-Javadoc)
         * @see com.google.android.vending.licensing.LicenseCheckerCallback#dontAllow(int)
         */
        @Override
        public void dontAllow(int reason) {
            OSLog.w(LOG_TAG, "dontAllow() : reason [" + reason + "]");
            if (callback != null) {
                callback.dontAllow(reason);
            }
            accessChecked = true;
        }

        /*
         * (non-Javadoc)
         * @see com.google.android.vending.licensing.LicenseCheckerCallback#applicationError(int)
         */
        @Override
        public void applicationError(int errorCode) {
            // The error code is shifted to a zero-based index into the license_error array; error
            // code 1 reads the first entry.
            String msg = UIUtils.getLocalizedStringFromArray(R.array.license_error, errorCode - 1);
            OSLog.w(LOG_TAG, msg);
            if (callback != null) {
                callback.applicationError(errorCode);
            }
            accessChecked = true;
        }

    }

    /* private static class instance holder. */
    private static class SingletonHolder {
        /**
         * The holder class is initialised only when getInstance first reads this field, which
         * gives lazy creation that happens exactly once.
         */
        private static OSLicenseChecker INSTANCE = new OSLicenseChecker();
    }

    /**
     * Checks the licence with the licensing service.
     */
    private void validate() {
        OSLog.w(LOG_TAG, "validate");
        // checkAccess replies asynchronously through mLicenseCheckerCallback, not through this
        // method's return.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Singleton method.
     * @return INSTANCE
     */
    public final static OSLicenseChecker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets the callback.
     * @param callback the new callback
     */
    public void setCallback(LicenseCheckerCallback callback) {
        // A null argument is ignored: it neither clears the current callback nor starts a check.
        if (callback != null) {
            this.callback = callback;
            // Once a result has arrived, later calls only swap the callback, and the new callback
            // is not given the earlier result.
            if (!accessChecked) {
                validate();
            }
        }
    }

    @Override
    public void logout(Context act) {
        // Clearing the flag makes the next non-null setCallback run a fresh check.
        accessChecked = false;
    }

}
