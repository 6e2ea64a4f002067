/*
 * Drives the unlock screen. It builds the password view for the configured password type, or a
 * countdown view while a lockout after too many attempts is still running, and attaches itself as
 * that view's callback each time the view is rebuilt. An entered password goes to an optional
 * extra callback and, if non-empty, is authenticated by an AuthenticationAsynchtask after a 200 ms
 * delay. The outcome comes back through onSuccess, onFailure or onExcessiveAttempts, which update
 * the view and notify the outer AuthenticationListener. The lockout end time is kept in
 * ApplicationPreferences rather than in this object, so it outlives the controller.
 */
package com.solsanor.onesafe.core;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.AuthenticationAsynchtask;
import com.solsanor.onesafe.crypto.AuthenticationListener;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.FourDigitPasswordView;
import com.solsanor.onesafe.passwords.LongPasswordView;
import com.solsanor.onesafe.passwords.PasswordView;
import com.solsanor.onesafe.passwords.PatternPasswordView;
import com.solsanor.onesafe.passwords.TooMuchTriesWaitPasswordView;
import com.solsanor.onesafe.passwords.TriPinPasswordView;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.viewcontrollers.PasswordEnteredHandler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainDoorPasscodeController implements PasswordEnteredHandler.PasswordEnteredCallback, AuthenticationListener {

    private static final String LOG_TAG = "MainDoorPasscodeController";
    private boolean mFingerprint;

    /**
     * Replaced by a new instance on every rebuild; code holding an earlier getView result keeps a
     * view that is no longer attached to this controller.
     */
    private PasswordView view = null;
    private PasswordType passwordType;

    private Activity activity = null; //activity used for showing the wait passcode view and running on the ui thread

    /**
     * Never null: the constructor and the setter both put a no-op listener in place of null.
     */
    private AuthenticationListener authenticationListener;
    /**
     * Optional; when it is null, passwordEntered skips it.
     */
    private PasswordEnteredHandler.PasswordEnteredCallback passwordEnteredCallback;

    public MainDoorPasscodeController(Activity activity, PasswordType passwordType, boolean fingerpint){
        this.activity = activity;
        this.passwordType = passwordType;
        this.mFingerprint = fingerpint;
        // The lockout is checked here as well, so a controller created during a lockout starts on
        // the countdown view.
        view = setPasswordViewForPasswordType(passwordType);
        authenticationListener = new EmptyAuthenticationListener();
    }


    public PasswordView initPasswordView(){
        // Clears the spinner on the outgoing view before a new view is built.
        view.setWaitingVisible(false);
        view = setPasswordViewForPasswordType(passwordType);
        return view;
    }

    private PasswordView setPasswordViewForPasswordType(PasswordType passwordType){
        // The old view is detached so that it cannot report entries to this controller once it has
        // been replaced.
        if(this.view != null)
            this.view.setCallback(null);

        /**
         * Still locked after too many failed attempts
         */
        long startTime = new Date().getTime();
        // The stored lockout end is an epoch time in milliseconds; the lock holds while the
        // current time is before it.
        long miliisecsLeft = ApplicationPreferences.getLoginAttemptsExceededLockTime();
        OSLog.v(LOG_TAG, "lock time is" + miliisecsLeft + " current is" + startTime + "  difference = " + (miliisecsLeft - startTime));

        if (startTime < miliisecsLeft) {

            this.setupWaitingForPasswordView();
        } else {
            // Clearing this makes any pending timer tick return at once.
            this.waitingPasscode = null;
            this.setupPasswordViewForPasswordType(passwordType);
        }

        if (this.view != null)
            this.view.setCallback(this);
        return this.view;
    }

    /**
     * In the case entered password to open workflow is wrong and too much tries security rule takes effect.
     */
    private TooMuchTriesWaitPasswordView waitingPasscode = null;
    private Timer waitTimer;
    private Runnable Timer_Tick = new Runnable() {
        public void run() {

            if (waitingPasscode == null) {
                return;
            }

            long startTime = new Date().getTime();
            long miliisecsLeft = ApplicationPreferences.getLoginAttemptsExceededLockTime();
            long millisLeft =miliisecsLeft - startTime;

            // Integer division truncates, so the +1 rounds up: 10,500 ms left shows 10500/1000+1 =
            // 11, and -200 ms left still shows 1 on the last tick.
            waitingPasscode.setTimeLeft((int) (millisLeft / 1000 + 1));

            // Once the lockout is over, the timer stops, the normal view is rebuilt through
            // initPasswordView, and the outer listener is told.
            if (millisLeft < 0) {
                waitTimer.cancel();
                MainDoorPasscodeController.this.initPasswordView();
                MainDoorPasscodeController.this.authenticationListener.onExcessiveAttempts();
            }
        }
    };

    private void setupWaitingForPasswordView() {

        OSLog.w(LOG_TAG, "Setting wait too much tries to the controller");

        // The keyboard of the outgoing view is hidden before the countdown view replaces it.
        if(this.view != null)
            this.view.hideKeyBoard();

        this.waitingPasscode = new TooMuchTriesWaitPasswordView(activity, false);
        this.view = this.waitingPasscode;


        // Any earlier timer is cancelled, so only one timer ticks at a time.
        if (waitTimer != null)
            waitTimer.cancel();
        waitTimer = new Timer();
        // The first tick fires at once, with no delay, and then one fires every 1000 ms.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                /**
                 * The timer runs off the ui thread, so the tick is posted to it
                 */

                activity.runOnUiThread(Timer_Tick);
            }
        }, 0, 1000);
    }

    private void setupPasswordViewForPasswordType(PasswordType passwordType) {
        // Any type not listed gets the long password view; every variant hides its workflowHeader.
        switch (passwordType) {
            case PatternLockController:
                this.view = new PatternPasswordView(activity, mFingerprint);
                this.view.findViewById(R.id.workflowHeader).setVisibility(View.GONE);
                break;
            case FourDigitController:
                this.view = new FourDigitPasswordView(activity, mFingerprint);
                this.view.findViewById(R.id.workflowHeader).setVisibility(View.GONE);
                break;
            case TriPinViewController:
                this.view = new TriPinPasswordView(activity, false, mFingerprint);
                this.view.findViewById(R.id.workflowHeader).setVisibility(View.GONE);
                break;
            default:
                this.view = new LongPasswordView(activity, mFingerprint);
                this.view.findViewById(R.id.workflowHeader).setVisibility(View.GONE);
        }
    }

    public void clearPasswordField(){
        if (this.view != null) {
            this.view.clearPassword();
        }
    }

    @Override
    public void passwordEntered(final String password, final PasswordType passwordType) {

        OSLog.d(LOG_TAG, "Password Entered");

        // The extra callback is told of every entry, empty ones included, before authentication
        // starts.
        if (this.passwordEnteredCallback != null) {
            this.passwordEnteredCallback.passwordEntered(password, passwordType);
        }

        // Empty entries are never authenticated, and the view stays active. new Handler() binds to
        // the calling thread's Looper, so this must run on a thread that has one, such as the UI
        // thread.
        if (!password.isEmpty()) {
            view.setWaitingVisible(true);
            view.setInputActive(false);

            /* Short delay before authenticating */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    authenticateRegularPassword(password, passwordType);
                }
            }, 200);
        }
    }

    public void authenticateRegularPassword(final String password, PasswordType passwordType) {

        OSLog.d(LOG_TAG, "Password for authentication");
        // The task receives this controller, which implements AuthenticationListener, together
        // with the shared password manager; passwordType is not used here.
        new AuthenticationAsynchtask(MainDoorPasscodeController.this, DefaultPasswordManager.getInstance()).execute(password);

    }

    public View getView() {
        return view;
    }

    public PasswordType getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(PasswordType passwordType) {
        this.passwordType = passwordType;
        // Rebuilds the view at once, so callers must fetch the new one with getView.
        initPasswordView();
    }

    public AuthenticationListener getAuthenticationListener() {
        return authenticationListener;
    }

    public void setAuthenticationListener(AuthenticationListener authenticationListener) {
        if(authenticationListener == null) {
            this.authenticationListener = new EmptyAuthenticationListener();
        } else {
            this.authenticationListener = authenticationListener;
        }
    }

    @Override
    public void onFailure(int reason) {
        OSLog.w(LOG_TAG, "---FAILLURE---");
        // Input is re-enabled for a retry, then the view plays its wrong-answer animation and the
        // reason is passed on.
        view.setWaitingVisible(false);
        view.setInputActive(true);
        if(this.authenticationListener != null) {
            view.animateWrongAnswer();
            this.authenticationListener.onFailure(reason);
        }

    }

    @Override
    public void onSuccess(boolean fakeDB) {
        OSLog.w(LOG_TAG, "---SUCCESS---");
        view.setWaitingVisible(false);
        // A successful login clears the stored lockout time before the listener hears of it and
        // before the app-wide login runs.
        ApplicationPreferences.resetLoginAttemptsLockTime();
        if(this.authenticationListener != null) {
            this.authenticationListener.onSuccess(fakeDB);

        }
        OneSafe.INSTANCE.login();
    }

    @Override
    public void onExcessiveAttempts() {
        view.setWaitingVisible(false);
        OSLog.w(LOG_TAG, "---EXCESSIVE ATTEMPTS---");
        // Records a new lockout end in the preferences, so the rebuild below can choose the
        // countdown view from it.
        ApplicationPreferences.setLoginAttemptsExceededLockTime();

        this.view = setPasswordViewForPasswordType(passwordType);
        if(this.authenticationListener != null) {
            this.authenticationListener.onExcessiveAttempts();
        }
        // Applied to the rebuilt view, after the outer listener has run.
        view.setInputActive(true);
    }

    public PasswordEnteredHandler.PasswordEnteredCallback getPasswordEnteredCallback() {
        return passwordEnteredCallback;
    }

    public void setPasswordEnteredCallback(PasswordEnteredHandler.PasswordEnteredCallback passwordEnteredCallback) {
        this.passwordEnteredCallback = passwordEnteredCallback;
    }

    /**
     * No-op listener used in place of null, so the callbacks can be invoked without null checks.
     */
    private class EmptyAuthenticationListener implements AuthenticationListener{

        @Override
        public void onFailure(int reason) {
        }

        @Override
        public void onSuccess(boolean fakePassword) {
        }

        @Override
        public void onExcessiveAttempts() {
        }
    }

}
