/*
 * Runs a two-pass password setup. The first entry is held in previousStepPassword, and the second
 * must match it before the password and its type are written to the workflow container and the
 * workflow advances. initPasswordView builds the input widget for the current PasswordType inside
 * the inflated layout and registers this controller as its callback, so every submission arrives
 * in passwordEntered. A mismatch wipes the held entry and returns to the first pass. A
 * fade-out/fade-in of the passcode area separates the passes, and moving onto the step from either
 * direction resets it to the first pass.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.FourDigitPasswordView;
import com.solsanor.onesafe.passwords.LongPasswordView;
import com.solsanor.onesafe.passwords.PasswordView;
import com.solsanor.onesafe.passwords.PatternPasswordView;
import com.solsanor.onesafe.passwords.TriPinPasswordView;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;

/**
 * Presents both screens asking at first a password and then to confirm the original password.
 */
public class DoubleEnterPasswordViewController extends WorkFlowStepController implements PasswordEnteredHandler.PasswordEnteredCallback {

    /**
     * Null means the next submission is a first entry; non-null means the next submission is the
     * confirmation that must equal this value.
     */
    private String previousStepPassword = null;
    private PasswordView passwordView = null;
    /**
     * When true, initPasswordView hides the step title and subtitle and resizes the header; the
     * two-argument constructor leaves it false.
     */
    private Boolean hideTop = false;

    public DoubleEnterPasswordViewController(PasswordType passwordType, WorkFlowContainerView workFlowContainer) {
        super(workFlowContainer, passwordType);
    }

    public DoubleEnterPasswordViewController(PasswordType passwordType, WorkFlowContainerView workFlowContainer, Boolean hideTop) {
        super(workFlowContainer, passwordType);
        this.hideTop = hideTop;
    }

    @Override
    public boolean canContinue() {
        // Always false: the step advances only through passwordEntered calling stepNext after a
        // matching confirmation.
        return false;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public View getView() {
        // Inflates on demand, so initPasswordView (which reaches the layout through getView) and
        // setPasswordType can run before the view has ever been shown.
        if (this.view == null) {
            this.preloadView();
        }
        return super.getView();
    }

    @Override
    public void preloadView() {
        // The view must be assigned before initPasswordView runs, since that method looks up
        // fragmentContainer through getView; with no password type yet, only the empty layout is
        // kept.
        this.view = LayoutInflater.from(this.context).inflate(R.layout.workflow_enter_password_step, null, false);
        if (this.passwordType != null) {
            this.initPasswordView();
        }
    }

    private void initPasswordView() {
        ViewGroup viewParent = this.getView().findViewById(R.id.fragmentContainer);
        // Drops any widget from an earlier call, so changing the password type swaps the input
        // instead of stacking a second one.
        viewParent.removeAllViews();

        PasswordView passwordView;
        // Any type not listed, including LongPasswordController, gets the long text password view.
        switch (this.passwordType) {
            case PatternLockController:
                passwordView = new PatternPasswordView(this.context, false);
                break;
            case FourDigitController:
                passwordView = new FourDigitPasswordView(this.context, false);
                break;
            case TriPinViewController:
                passwordView = new TriPinPasswordView(this.context, true, false);
                break;
            default:
                passwordView = new LongPasswordView(this.context, false);
                break;
        }
        passwordView.findViewById(R.id.loginLogoTitle).setVisibility(View.GONE);

        if (hideTop) {
            passwordView.findViewById(R.id.stepTitle).setVisibility(View.GONE);
            passwordView.findViewById(R.id.subtitle).setVisibility(View.GONE);
            // Height 0 with weight 2 sizes the header by LinearLayout weight instead of by its
            // content, so it fills the room freed by the hidden title and subtitle.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2);
            passwordView.findViewById(R.id.password_header).setLayoutParams(lp);
        }

        // hideShadow is inherited; the null check lets widgets whose layout has no shadow view
        // pass untouched.
        if (hideShadow && passwordView.findViewById(R.id.password_shadow) != null) {
            passwordView.findViewById(R.id.password_shadow).setVisibility(View.GONE);
        }

        passwordView.setSetupMode(true);

        passwordView.setCallback(this);
        RelativeLayout.LayoutParams relativeLayouts = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParent.addView(passwordView, relativeLayouts);
        // Kept so passwordEntered, the fade animation and the reset hooks can clear the widget and
        // toggle its input.
        this.passwordView = passwordView;

        this.setupViews();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.setTitle(R.string.setup_password);
        this.setDescription(0);
    }

    @Override
    public void passwordEntered(String passwordString, PasswordType enteredPasswordType) {

        // First pass: for example, "1234" is stored and the labels switch to the confirmation
        // prompt; the fade-out listener then clears the typed value.
        if (this.previousStepPassword == null) {
            this.previousStepPassword = passwordString;
            this.setTitle(R.string.confirmation);
            this.setDescription(R.string.confirm_your_passcode);
            this.animateFadinFadeout();
        } else {
            //When they are not equal we make sure all info is wiped and go back to original screen
            if (!this.previousStepPassword.equals(passwordString)) {
                // For "1234" followed by "1243", the held value is dropped, so the next entry
                // again counts as a first pass; the description explains the mismatch.
                this.previousStepPassword = null;
                this.animateFadinFadeout();

                this.setTitle(R.string.setup_password);
                this.setDescription(R.string.the_confirmation_password_does_not_match);
            } else {
                // Read before stepNext so the password can be handed to the following step.
                // enteredPasswordType is passed on as received, which is null when it arrives
                // through PasswordEnteredHandler.
                WorkFlowStepInterface nextStep = this.workFlowContainer.getNextStep();
                this.workFlowContainer.setPasswordType(enteredPasswordType);
                this.workFlowContainer.setPassword(passwordString);

                //Hand the new password to the secret question step
                if (nextStep instanceof ResetPasswordSecretQuestionViewController) {
                    // The secret question step receives the password and type directly, in
                    // addition to the container copy set just above.
                    nextStep.setPasswordType(enteredPasswordType);
                    ((ResetPasswordSecretQuestionViewController) nextStep).setPassword(passwordString);
                }
                //We are done here, move on....
                this.workFlowContainer.stepNext();
            }
            // Runs after both a mismatch and a match, leaving the widget empty; on the first pass,
            // clearing is left to the fade-out listener.
            this.passwordView.clearPassword();
        }
    }

    /**
     * Input is switched off before the fade-out starts and switched back on only when the fade-in
     * ends, so nothing can be typed while the passcode area is hidden; the typed value is cleared
     * between the two halves.
     */
    public void animateFadinFadeout() {
        Animation fadingOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fading_out);
        fadingOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DoubleEnterPasswordViewController.this.passwordView.clearPassword();
                Animation fadingInAnimation = AnimationUtils.loadAnimation(DoubleEnterPasswordViewController.this.context, R.anim.fading_in);
                fadingInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        DoubleEnterPasswordViewController.this.passwordView.setInputActive(true);
                    }
                });
                DoubleEnterPasswordViewController.this.passwordView.findViewById(R.id.passcodeView).startAnimation(fadingInAnimation);
            }
        });
        this.passwordView.setInputActive(false);
        this.passwordView.findViewById(R.id.passcodeView).startAnimation(fadingOutAnimation);
    }

    public String getPreviousStepPassword() {
        return this.previousStepPassword;
    }

    /**
     * Lets another step preload the first entry. The labels switch to the confirmation prompt for
     * any value, even null, but only a non-null value makes the next submission a confirmation.
     */
    public void setPreviousStepPassword(String password) {
        this.previousStepPassword = password;
        this.updateViewForPreviousPassword();
    }

    private void updateViewForPreviousPassword() {
        // Writes titleView and descriptionView directly, so setupViews must already have run.
        this.titleView.setText(R.string.confirmation);
        this.descriptionView.setText(R.string.confirm_your_passcode);
    }

    @Override
    public void setPasswordType(PasswordType newPasswordType) {
        super.setPasswordType(newPasswordType);
        // Rebuilds the widget for the new type; a value already held in previousStepPassword is
        // kept.
        this.initPasswordView();
    }

    @Override
    public void willRevertToStep() {
        // Returning to the step resets it to the first pass with empty input and the default
        // labels.
        this.previousStepPassword = null;
        this.passwordView.clearPassword();
        this.setTitle(R.string.setup_password);
        this.setDescription(0);
    }

    @Override
    public void willProgressToStep() {
        // The same reset when arriving from an earlier step, so a stale first entry is never
        // compared with a new confirmation.
        this.previousStepPassword = null;
        this.passwordView.clearPassword();
        this.setTitle(R.string.setup_password);
        this.setDescription(0);
    }

}
