/*
 * Asks for the current passcode and checks it against the PasswordManager through an
 * AuthenticationAsynchtask, with this controller as the task's listener. On success the workflow
 * advances, waiting for the soft keyboard to close when a long text password is in use. On failure
 * the widget plays its wrong-answer animation, input reopens, and the remaining-tries count
 * decides whether excessive attempts are reported. Every outcome is also forwarded to the listener
 * given at construction, which is replaced by a no-op listener when null.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.AuthenticationAsynchtask;
import com.solsanor.onesafe.crypto.AuthenticationListener;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.FourDigitPasswordView;
import com.solsanor.onesafe.passwords.LongPasswordView;
import com.solsanor.onesafe.passwords.PasswordView;
import com.solsanor.onesafe.passwords.PatternPasswordView;
import com.solsanor.onesafe.passwords.TriPinPasswordView;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;

/**
 * Controller that asks the user for his passcode and authenticates it;
 * on success the workflow moves on to the next step.
 */
public class EnterPasswordForDeviceKeyViewController extends WorkFlowStepController implements PasswordEnteredHandler.PasswordEnteredCallback, AuthenticationListener {

    /**
     * Incremented on each failed check; the outcome depends only on the remaining tries reported
     * by the PasswordManager.
     */
    private int loginAttempts = 0;
    private PasswordView passwordView;
    /**
     * Never null after construction, so forwarding needs no checks.
     */
    private AuthenticationListener authenticationListener;

    public EnterPasswordForDeviceKeyViewController(WorkFlowContainerView workFlowContainer, AuthenticationListener authenticationListener) {
        // With a null type, the password widget is built only once setPasswordType is called.
        this(null, workFlowContainer, authenticationListener);
    }

    public EnterPasswordForDeviceKeyViewController(PasswordType passwordType, WorkFlowContainerView workFlowStepContainer, AuthenticationListener authenticationListener) {
        super(workFlowStepContainer, passwordType);
        this.authenticationListener = authenticationListener != null ? authenticationListener : new EmptyAuthenticationListener();
        // Because the view is inflated here, getView never calls preloadView. The widget comes
        // from setPasswordType, which must run before willRevertToStep or any authentication
        // callback touches passwordView.
        this.view = LayoutInflater.from(this.context).inflate(R.layout.workflow_enter_password_step, null, false);
        this.titleResId = R.string.setup_password;
        this.setupViews();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.setDescription(0);
    }

    @Override
    public boolean canContinue() {
        // Always false: the step advances only from onSuccess.
        return false;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public View getView() {
        if (this.view == null) {
            this.preloadView();
        }
        return super.getView();
    }

    @Override
    public void willRevertToStep() {
        this.passwordView.clearPassword();
    }

    @Override
    public void preloadView() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.workflow_enter_password_step, null, false);
        if (this.passwordType != null) {
            this.initPasswordView();
        }
    }

    @Override
    public void setPasswordType(PasswordType newPasswordType) {
        super.setPasswordType(newPasswordType);
        this.initPasswordView();
    }

    private void initPasswordView() {
        ViewGroup viewParent = this.view.findViewById(R.id.fragmentContainer);
        // Removes any earlier widget, so changing the type replaces the input instead of adding a
        // second one.
        viewParent.removeAllViews();

        PasswordView passwordView;
        switch (this.passwordType) {
            case PatternLockController:
                passwordView = new PatternPasswordView(this.context, false);
                break;
            case FourDigitController:
                passwordView = new FourDigitPasswordView(this.context, false);
                break;
            case TriPinViewController:
                passwordView = new TriPinPasswordView(this.context, false, false);
                break;
            default:
                // Fall back to the long password view
                passwordView = new LongPasswordView(this.context, false);
            break;
        }
        // The title is set before setupViews runs at the end of this method; that call resets only
        // the description.
        this.setTitle(R.string.enter_your_passcode);

        passwordView.setCallback(this);
        RelativeLayout.LayoutParams relativeLayouts = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParent.addView(passwordView, relativeLayouts);
        this.passwordView = passwordView;
        this.setupViews();
    }

    @Override
    public void passwordEntered(String passwordString, PasswordType pwdType) {
        // Empty submissions are ignored. Otherwise the spinner shows and input stays locked until
        // onFailure reopens it or the step moves on.
        if (!passwordString.isEmpty()) {
            this.passwordView.setWaitingVisible(true);
            this.passwordView.setInputActive(false);
            this.authenticatePassword(passwordString, pwdType);
        }
    }

    public void authenticatePassword(String passwordString, PasswordType passwordType) {
        OSLog.d(this.LOG_TAG, "authenticatePassword");
        // The task reports back through onSuccess, onFailure or onExcessiveAttempts on this
        // controller.
        AuthenticationAsynchtask authenticationTask = new AuthenticationAsynchtask(this, this.workFlowContainer.getPasswordManager(), passwordType);
        authenticationTask.execute(passwordString);
    }

    @Override
    public void onFailure(int failureCause) {
        this.passwordView.setWaitingVisible(false);
        this.passwordView.animateWrongAnswer();
        this.passwordView.setInputActive(true);
        // Post-increment: the first failure passes 0 and leaves loginAttempts at 1. When
        // getTentativeRemain reports 0 or less, excessive attempts reach the listener before the
        // failure itself.
        this.onFailure(this.loginAttempts++, this.workFlowContainer.getPasswordManager().getTentativeRemain());
        this.authenticationListener.onFailure(failureCause);
    }

    private void onFailure(int loginAttempts, int tentativeRemain) {
        OSLog.e(this.LOG_TAG, "onFailure");
        if (tentativeRemain <= 0) {
            this.authenticationListener.onExcessiveAttempts();
        }
    }

    @Override
    public void onSuccess(boolean newKey) {
        // The type is read from the PasswordManager, not from the submission, to judge whether a
        // soft keyboard may be open.
        PasswordType passwordType = this.workFlowContainer.getPasswordManager().getPasswordType();

        //Close the virtual keyboard
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && passwordType == PasswordType.LongPasswordController) {
            Handler keyboardClosedReceiver = new Handler();
            // When hiding is requested, stepNext waits for KeyboardHiddenReceiver; if the call
            // returns false, the step advances at once instead.
            if (!imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0, new KeyboardHiddenReceiver(keyboardClosedReceiver, this.workFlowContainer))) {
                this.workFlowContainer.stepNext();
            }
        } else {
            this.workFlowContainer.stepNext();
        }
        // The listener hears of success only after the step has advanced or the advance has been
        // queued.
        this.authenticationListener.onSuccess(newKey);
    }

    @Override
    public void onExcessiveAttempts() {
        // Unlike onFailure, input is not reopened here.
        this.passwordView.setWaitingVisible(false);
        this.authenticationListener.onExcessiveAttempts();
    }

    private class KeyboardHiddenReceiver extends ResultReceiver {
        private WorkFlowContainerView workflowContainer;

        public KeyboardHiddenReceiver(Handler h, WorkFlowContainerView workflowContainer) {
            super(h);
            this.workflowContainer = workflowContainer;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (this.workflowContainer != null) {
                // Codes 3 and 1 are InputMethodManager.RESULT_HIDDEN and RESULT_UNCHANGED_HIDDEN;
                // any other result leaves the workflow on this step.
                if (resultCode == 3 || resultCode == 1) { // keyboard hidden or already hidden
                    this.workflowContainer.stepNext();
                }
            }
        }
    }
}
