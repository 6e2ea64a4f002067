/*
 * Picks the input view from the type the container's password manager reports and sends each
 * non-empty entry to an AuthenticationAsynchtask that checks it against that same manager. The
 * task answers through this class's own AuthenticationListener methods, which put the input view
 * back in order before passing the result on to authenticationListener. The view is built lazily
 * by getView, so passwordView exists before any entry or result reaches this class.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.AuthenticationAsynchtask;
import com.solsanor.onesafe.crypto.AuthenticationListener;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.FourDigitPasswordView;
import com.solsanor.onesafe.passwords.LongPasswordView;
import com.solsanor.onesafe.passwords.PasswordView;
import com.solsanor.onesafe.passwords.PatternPasswordView;
import com.solsanor.onesafe.passwords.TriPinPasswordView;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;

/**
 * Step that asks for the current password of the container's {@link PasswordManager} (a protected
 * category, or the master password before changing it) and checks it in the background. A right
 * password moves the workflow on; a wrong one shakes the view; every result is also reported to
 * the given listener, which handles too many tries.
 */
public class CheckCategoryPasswordViewController extends WorkFlowStepController
        implements PasswordEnteredHandler.PasswordEnteredCallback, AuthenticationListener {

    private final AuthenticationListener authenticationListener;
    private final boolean hideTop;
    private PasswordView passwordView;

    /**
     * @param workFlowContainer      the container; its password manager holds the password to check
     * @param authenticationListener told of every success, failure and of too many tries
     * @param hideTop                true to hide the step title and description (inside a smaller view)
     */
    public CheckCategoryPasswordViewController(WorkFlowContainerView workFlowContainer,
                                               AuthenticationListener authenticationListener, boolean hideTop) {
        super(workFlowContainer);
        // A null listener is replaced here, so the three callbacks below can call it without
        // checking for null.
        this.authenticationListener = authenticationListener != null ? authenticationListener : new EmptyAuthenticationListener();
        this.hideTop = hideTop;
    }

    @Override
    public boolean canContinue() {
        // There is no "next" button; the only way forward from this step is the stepNext call in
        // onSuccess.
        return false;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public View getView() {
        // Inflates only on the first request; later calls return the same view and the same
        // password view.
        if (this.view == null) {
            this.preloadView();
        }
        return super.getView();
    }

    @Override
    public void preloadView() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.workflow_enter_password_step, null, false);
        ViewGroup viewParent = this.view.findViewById(R.id.fragmentContainer);

        PasswordType type = this.workFlowContainer.getPasswordManager().getPasswordType();
        // The step records the type exactly as reported, null included; only the local copy falls
        // back, because a switch on a null enum throws NullPointerException.
        this.setPasswordType(type);
        if (type == null) {
            type = PasswordType.LongPasswordController;
        }
        switch (type) {
            case PatternLockController:
                this.passwordView = new PatternPasswordView(this.context, false);
                break;
            case FourDigitController:
                this.passwordView = new FourDigitPasswordView(this.context, false);
                break;
            case TriPinViewController:
                this.passwordView = new TriPinPasswordView(this.context, false, false);
                break;
            default:
                this.passwordView = new LongPasswordView(this.context, false);
                break;
        }
        // The logo title is always hidden; the step title and subtitle are hidden only when
        // hideTop is set.
        hide(R.id.loginLogoTitle);
        if (this.hideTop) {
            hide(R.id.stepTitle);
            hide(R.id.subtitle);
        }
        if (this.hideShadow) {
            hide(R.id.password_shadow);
        }
        this.passwordView.setCallback(this);
        viewParent.addView(this.passwordView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setupViews();
    }

    /**
     * Looks the id up inside passwordView rather than the inflated step layout; an id it can't
     * find is skipped.
     */
    private void hide(int viewId) {
        View v = this.passwordView.findViewById(viewId);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.setTitle(R.string.enter_your_passcode);
        this.setDescription(R.string.your_current_password_is_required);
    }

    @Override
    public void passwordEntered(String passwordString, PasswordType passwordType) {
        // A null or empty entry is dropped before the spinner shows or input is disabled, so no
        // check starts.
        if (passwordString == null || passwordString.isEmpty()) {
            return;
        }
        // Input stays disabled while the background check runs, so a second entry can't start a
        // parallel one; onFailure and onExcessiveAttempts turn it back on, while onSuccess leaves
        // it off as the workflow moves on.
        this.passwordView.setWaitingVisible(true);
        this.passwordView.setInputActive(false);
        new AuthenticationAsynchtask(this, this.workFlowContainer.getPasswordManager()).execute(passwordString);
    }

    @Override
    public void onSuccess(boolean passwordExpired) {
        this.passwordView.setWaitingVisible(false);
        this.passwordView.clearPassword();
        // The listener hears of the success before the container advances to the next step.
        this.authenticationListener.onSuccess(passwordExpired);
        this.workFlowContainer.stepNext();
    }

    @Override
    public void onFailure(int tentativeRemain) {
        this.passwordView.setWaitingVisible(false);
        this.passwordView.setInputActive(true);
        this.passwordView.animateWrongAnswer();
        // Replaces the step description so the user sees why the entry was refused; the typed
        // password is not cleared here.
        this.setDescription(R.string.wrong_passcode);
        this.authenticationListener.onFailure(tentativeRemain);
    }

    @Override
    public void onExcessiveAttempts() {
        // Unlike onFailure, the entry is cleared and there is no shake animation; what happens
        // next is left to the listener.
        this.passwordView.setWaitingVisible(false);
        this.passwordView.setInputActive(true);
        this.passwordView.clearPassword();
        this.authenticationListener.onExcessiveAttempts();
    }
}
