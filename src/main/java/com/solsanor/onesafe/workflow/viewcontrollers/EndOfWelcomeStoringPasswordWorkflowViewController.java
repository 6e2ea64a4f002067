/*
 * Final step of the welcome flow. On arrival it stores the chosen password, its type and, if all
 * four are set, two security questions with their answers through the PasswordManager on a
 * background thread. Earlier steps supply these values through the setters. The outcome is posted
 * to the UI thread via mHandler, which sets exactly one of updateFinished and storeFailed. It then
 * shows the done image or an error toast and refreshes the navigation buttons.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;
import com.solsanor.onesafe.workflow.WorkFlowStepStoringPasswordInterface;

public class EndOfWelcomeStoringPasswordWorkflowViewController extends WorkFlowStepController implements WorkFlowStepStoringPasswordInterface {

    private String password;
    private String answer1;
    private String answer2;
    private String question1;
    private String question2;
    /**
     * Used as-is when no earlier step calls setPasswordType.
     */
    private PasswordType passwordType = PasswordType.LongPasswordController;
    //Set once the password has been stored
    private boolean updateFinished;
    /**
     * Cleared at the start of each attempt and set when storing fails, which is what enables Back.
     */
    private boolean storeFailed;
    //Posts the result of the background work back to the UI thread
    private Handler mHandler = new Handler();

    public EndOfWelcomeStoringPasswordWorkflowViewController(WorkFlowContainerView workFlowStepContainer) {
        super(workFlowStepContainer);
    }

    @Override
    public boolean canContinue() {
        // Continue opens only after a successful store.
        return this.updateFinished;
    }

    @Override
    public boolean canGoBack() {
        // Not accessible, unless storing failed: then the user may go back and try again
        return this.storeFailed;
    }

    @Override
    public View getView() {
        if (this.view == null) {
            this.preloadView();
        }
        return super.getView();
    }

    @Override
    public void preloadView() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.workflow_upgrade, null, false);
        // The spinner shows from the first display, before storing begins.
        this.setProgressBarVisible(true);
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        this.passwordType = passwordType;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setQuestion1(String question1) {
        this.question1 = question1;
    }

    @Override
    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    @Override
    public void setQuestion2(String question2) {
        this.question2 = question2;
    }

    @Override
    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    @Override
    public void didProgressToStep() {
        super.didProgressToStep();
        // Clears a previous failure; the button refresh that follows disables Back while this
        // attempt runs.
        this.storeFailed = false;
        this.setProgressBarVisible(true);
        this.workFlowContainer.updateNavigationButtons(this);
        this.workFlowContainer.postInvalidate();
        // Storing runs on a new thread. Any exception from setPassword is logged and treated as a
        // failure, and the result reaches the UI only through mHandler.
        new Thread(() -> {
            debugPasswordDatas();
            PasswordManager pwdm = this.workFlowContainer.getPasswordManager();
            boolean stored = false;
            try {
                // The six-argument call needs all four question and answer values non-null;
                // otherwise only the type and password are stored.
                if (this.question1 != null && this.question2 != null && this.answer1 != null && this.answer2 != null) {
                    OSLog.i(this.LOG_TAG, "new password is being registered");
                    pwdm.setPassword(this.passwordType, this.password, this.question1, this.answer1, this.question2, this.answer2);
                } else {
                    pwdm.setPassword(this.passwordType, this.password);
                }
                stored = true;
            } catch (Exception e) {
                AppUtils.debugLog("problem in the runnable that stores the Password:");
                AppUtils.debugLog("\t[RPW] OOUPS CryptoException" + OSLog.getStackTraceString(e));
            }
            // Copied into a final variable because stored is reassigned, so it cannot be captured
            // by the inner Runnable.
            final boolean passwordStored = stored;

            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // updateFinished and storeFailed are always opposite here, so after the
                    // refresh either Continue or Back is enabled, never both.
                    EndOfWelcomeStoringPasswordWorkflowViewController.this.updateFinished = passwordStored;
                    EndOfWelcomeStoringPasswordWorkflowViewController.this.setProgressBarVisible(false);

                    EndOfWelcomeStoringPasswordWorkflowViewController.this.storeFailed = !passwordStored;
                    if (passwordStored) {
                        View doneImage = EndOfWelcomeStoringPasswordWorkflowViewController.this.view.findViewById(R.id.done_view);
                        doneImage.setVisibility(View.VISIBLE);
                    } else {
                        // On failure, a long toast is the only feedback; the done image stays
                        // hidden.
                        Toast.makeText(EndOfWelcomeStoringPasswordWorkflowViewController.this.context, R.string.an_error_occured_during_encryption_operation, Toast.LENGTH_LONG).show();
                    }

                    EndOfWelcomeStoringPasswordWorkflowViewController.this.workFlowContainer.updateNavigationButtons(EndOfWelcomeStoringPasswordWorkflowViewController.this);
                    EndOfWelcomeStoringPasswordWorkflowViewController.this.workFlowContainer.postInvalidate();
                }
            });
        }).start();
    }

    @Override
    public String getContinueButtonTitle() {
        return this.context.getString(R.string.enter);
    }

    // UI Interactions
    private void setProgressBarVisible(Boolean visible) {
        // INVISIBLE keeps the spinner's space; the call is a no-op if the layout has no such view.
        View progressView = this.view.findViewById(R.id.waitingProgress);
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // DEBUG

    private void debugPasswordDatas() {
    }
}
