/*
 * Final step of the password change. Once shown, it writes the collected password, its type and,
 * when all four are present, two security questions with their answers to the PasswordManager on a
 * background thread. Earlier steps fill these values through the setter methods before
 * didProgressToStep runs. Results are posted back through mHandler, which sets updateFinished or
 * storeFailed and refreshes the navigation buttons. As a result, Continue opens only after success
 * and Back only after a crypto failure.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.animation.LayoutTransition;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;
import com.solsanor.onesafe.workflow.WorkFlowStepStoringPasswordInterface;

/**
 * Last step of the change password; stores the new password
 */
public class EndOfChangeModifyPasswordWorkflowViewController extends WorkFlowStepController implements WorkFlowStepStoringPasswordInterface {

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
     * Set on the UI thread when storing throws CryptoException; cleared at the start of each
     * attempt.
     */
    private boolean storeFailed;
    //Posts the result of the background work back to the UI thread
    private Handler mHandler = new Handler();

    public EndOfChangeModifyPasswordWorkflowViewController(WorkFlowContainerView workFlowContainer) {
        super(workFlowContainer);
    }

    @Override
    public boolean canContinue() {
        // False until the background store succeeds, so Continue stays disabled while saving and
        // after a failure.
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
        this.view = LayoutInflater.from(this.context).inflate(R.layout.workflow_change_store_password, null, false);

        // The spinner shows from the first display, so the step looks busy before storing even
        // starts.
        this.setProgressBarVisible(true);
        this.setCenterImageVisible(false);

        ViewGroup frame = this.view.findViewById(R.id.imageContainer);
        // The LayoutTransition animates the container when setCenterImageVisible later reveals the
        // success image.
        frame.setLayoutTransition(new LayoutTransition());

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
        // Clears a previous failure before retrying; the button refresh that follows disables Back
        // while this attempt runs.
        this.storeFailed = false;
        this.setProgressBarVisible(true);
        this.workFlowContainer.updateNavigationButtons(this);
        this.workFlowContainer.postInvalidate();

        // PasswordManager.setPassword runs off the UI thread, and every view change that results
        // is posted back through mHandler. mHandler's no-argument constructor binds it to the
        // thread that built this object.
        Thread t = new Thread(new Runnable() {
            public void run() {
                debugPasswordDatas();
                PasswordManager pwdm = EndOfChangeModifyPasswordWorkflowViewController.this.workFlowContainer.getPasswordManager();
                try {
                    // The six-argument call needs all four question and answer values non-null; if
                    // even one is null, only the type and password are stored.
                    if (EndOfChangeModifyPasswordWorkflowViewController.this.question1 != null
                            && EndOfChangeModifyPasswordWorkflowViewController.this.question2 != null
                            && EndOfChangeModifyPasswordWorkflowViewController.this.answer1 != null
                            && EndOfChangeModifyPasswordWorkflowViewController.this.answer2 != null) {
                        OSLog.i(EndOfChangeModifyPasswordWorkflowViewController.this.LOG_TAG, "new password is being registered");
                        pwdm.setPassword(EndOfChangeModifyPasswordWorkflowViewController.this.passwordType, EndOfChangeModifyPasswordWorkflowViewController.this.password,
                                EndOfChangeModifyPasswordWorkflowViewController.this.question1, EndOfChangeModifyPasswordWorkflowViewController.this.answer1, EndOfChangeModifyPasswordWorkflowViewController.this.question2,
                                EndOfChangeModifyPasswordWorkflowViewController.this.answer2);
                    } else {
                        pwdm.setPassword(EndOfChangeModifyPasswordWorkflowViewController.this.passwordType, EndOfChangeModifyPasswordWorkflowViewController.this.password);
                    }
                } catch (CryptoException ce) {
                    // A CryptoException takes the failure path: storeFailed enables Back, the
                    // spinner hides and the caption shows the encryption error.
                    ce.printStackTrace();
                    EndOfChangeModifyPasswordWorkflowViewController.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EndOfChangeModifyPasswordWorkflowViewController.this.storeFailed = true;
                            EndOfChangeModifyPasswordWorkflowViewController.this.setProgressBarVisible(false);
                            EndOfChangeModifyPasswordWorkflowViewController.this.setCaptionText(EndOfChangeModifyPasswordWorkflowViewController.this.context.getString(R.string.an_error_occured_during_encryption_operation));
                            EndOfChangeModifyPasswordWorkflowViewController.this.workFlowContainer.updateNavigationButtons(EndOfChangeModifyPasswordWorkflowViewController.this);
                        }
                    });
                    // Returning here keeps the success post below from running after a failure.
                    return;
                }
                // Reached only when setPassword returned normally.
                EndOfChangeModifyPasswordWorkflowViewController.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // updateFinished is set before updateNavigationButtons, so the refresh
                        // sees it and enables Continue.
                        EndOfChangeModifyPasswordWorkflowViewController.this.updateFinished = true;
                        EndOfChangeModifyPasswordWorkflowViewController.this.setProgressBarVisible(false);
                        EndOfChangeModifyPasswordWorkflowViewController.this.setCenterImageVisible(true);
                        EndOfChangeModifyPasswordWorkflowViewController.this.setCaptionText(EndOfChangeModifyPasswordWorkflowViewController.this.context.getString(R.string.you_successfully_changed_your_passcode));
                        EndOfChangeModifyPasswordWorkflowViewController.this.workFlowContainer.updateNavigationButtons(EndOfChangeModifyPasswordWorkflowViewController.this);
                    }
                });
            }
        });
        t.start();
    }

    @Override
    public String getContinueButtonTitle() {
        return this.context.getString(R.string.enter);
    }

    // UI Interactions

    private void setCaptionText(String text) {
        // Each UI helper looks up its view by id and does nothing if the layout lacks that id.
        TextView captionView = this.view.findViewById(R.id.title);
        if (captionView != null) {
            captionView.setText(text);
        }
    }

    private void setProgressBarVisible(Boolean visible) {
        View progressView = this.view.findViewById(R.id.waitingProgress);
        if (progressView != null) {
            // INVISIBLE keeps the spinner's space in the layout, while the center image below uses
            // GONE and collapses.
            progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setCenterImageVisible(Boolean visible) {
        View centerImage = this.view.findViewById(R.id.imageView2);
        if (centerImage != null) {
            centerImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // DEBUG

    private void debugPasswordDatas() {
    }
}
