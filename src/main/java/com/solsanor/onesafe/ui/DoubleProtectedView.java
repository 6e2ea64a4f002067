/*
 * Shows a panel that gates a Category behind its own password and swaps it for a step-by-step
 * password workflow when the user asks to enter, set up or change that password. The two buttons
 * load a step list into the workflow container, hide the panel and tell the
 * AuthenticationWorkflowListener that authentication started. Results come back through the
 * AuthenticationListener callbacks, which set the authenticated flag or start a timed lockout, and
 * through the container's end callback, which reports completion. The lockout runs a
 * java.util.Timer whose ticks are posted to the UI thread, so it needs a listener that returns a
 * live activity.
 */
package com.solsanor.onesafe.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.AuthenticationListener;
import com.solsanor.onesafe.passwords.TooMuchTriesWaitPasswordView;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.settings.SettingsFragment;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowContainerViewListener;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;
import com.solsanor.onesafe.workflow.viewcontrollers.CheckCategoryPasswordViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.ChoosePasswordTypeViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.DoubleEnterPasswordViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.ResetPasswordSecretQuestionViewController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.spongycastle.crypto.DataLengthException;

/**
 * View that manages a type of confidential information that needs its own password to open it. ({@link Category})
 */
public class DoubleProtectedView extends LinearLayout implements AuthenticationListener, WorkFlowContainerViewListener {
    private String LOG_TAG = "DoubleProtectedView";

    /**
     * Set by onSuccess and cleared whenever a new category is assigned; while true, stepBack
     * leaves back navigation to the caller.
     */
    private boolean authenticated;
    private Category category = null;

    /**
     * Wall-clock time in epoch milliseconds at which the excessive-attempts lockout ends.
     */
    private long timeLock;
    private Timer waitTimer;
    /**
     * Countdown view shown during a lockout instead of the workflow.
     */
    private TooMuchTriesWaitPasswordView waitingPasscode;
    private AuthenticationWorkflowListener authWorkflowListener;
    private WorkFlowContainerView workflowContainer;

    /**
     * Runs on the UI thread once per second during a lockout and shows the seconds left, rounded
     * up. For example 4300 ms left gives 4300/1000 + 1 = 5; at -200 ms integer division truncates
     * toward zero, giving 1, and the negative remainder cancels the timer and hands over to
     * initWaitingView.
     */
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            if (waitingPasscode != null) {
                long time = (new Date()).getTime();

                waitingPasscode.setTimeLeft((int) (((timeLock - time) / 1000) + 1));
                if (timeLock - time < 0) {
                    waitTimer.cancel();
                    initWaitingView();
                }
            }
        }
    };

    public DoubleProtectedView(Context context) {
        super(context);
        uiInit(context);
    }

    public DoubleProtectedView(Context context, AttributeSet attr) {
        super(context, attr);
        uiInit(context);
    }

    public DoubleProtectedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        uiInit(context);
    }

    /**
     * Inflates the layout with this view as root and attaches it, so findViewById below resolves
     * children of this LinearLayout. The click listeners read workflowContainer and category only
     * when clicked, which is why the container can be looked up after they are registered.
     */
    private void uiInit(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.double_protection_view, this, true);

        waitingPasscode = (TooMuchTriesWaitPasswordView) findViewById(R.id.waitingView);
        waitingPasscode.setMessageId(R.string.still_x_s);

        Button b = findViewById(R.id.enterPassword);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A category with a password gets only the check step; one without gets the
                // three-step setup flow.
                try {
                    workflowContainer.setPasswordManager(category);
                    workflowContainer.setEndListener(DoubleProtectedView.this);
                    workflowContainer.setWorkFlowSteps(category.isPasswordSet() ? getEnterPasswordWorkflow() : getInitPasswordWorkflow());
                    findViewById(R.id.doubleProtectionLayout).setVisibility(View.GONE);
                    workflowContainer.setVisibility(View.VISIBLE);
                    onAuthenticationStart();
                } catch (DataLengthException e) {
                    e.printStackTrace();
                    new MaterialDialog.Builder(context).title(R.string.unexpected_error)
                            .content(R.string.an_error_occured_during_encryption_operation).positiveText(R.string.ok).negativeText(R.string.contact_us).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            FragmentActivity activity = authWorkflowListener.getActivity();
                            SettingsFragment.createSupportCenterListener(activity).onClick(null);
                        }
                    }).show();
                }
            }
        });

        // Change-password always starts with a check of the current password before the setup
        // steps.
        b = (Button) findViewById(R.id.changePassword);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    workflowContainer.setPasswordManager(category);
                    workflowContainer.setEndListener(DoubleProtectedView.this);
                    workflowContainer.setWorkFlowSteps(getChangePasswordWorkflow());
                    findViewById(R.id.doubleProtectionLayout).setVisibility(View.GONE);
                    workflowContainer.setVisibility(View.VISIBLE);
                    onAuthenticationStart();
                } catch (DataLengthException e) {
                    e.printStackTrace();
                    new MaterialDialog.Builder(context).title(R.string.unexpected_error)
                            .content(R.string.an_error_occured_during_encryption_operation).positiveText(R.string.ok).negativeText(R.string.contact_us).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            FragmentActivity activity = authWorkflowListener.getActivity();
                            SettingsFragment.createSupportCenterListener(activity).onClick(null);
                        }
                    }).show();
                }
            }
        });

        workflowContainer = (WorkFlowContainerView) findViewById(R.id.workflowcontainer);
        workflowContainer.setVisibility(View.GONE);

    }

    private void onAuthenticationStart() {
        if (authWorkflowListener != null) {
            authWorkflowListener.onAuthenticationStart();
        }
    }

    /**
     * Three setup steps: password type, password entered twice, then the reset question, titled
     * 1/3 to 3/3.
     */
    private List<WorkFlowStepInterface> getInitPasswordWorkflow() {
        List<WorkFlowStepInterface> steps = new ArrayList<WorkFlowStepInterface>();
        ChoosePasswordTypeViewController choosePasswordTypeController = new ChoosePasswordTypeViewController(workflowContainer, true);
        choosePasswordTypeController.forceStepTitleTo(getContext().getString(R.string.setup_your_passcode_1_3));
        choosePasswordTypeController.setHideShadow(true);
        steps.add(choosePasswordTypeController);
        DoubleEnterPasswordViewController doubleEnterController = new DoubleEnterPasswordViewController(null, workflowContainer, true);
        doubleEnterController.forceStepTitleTo(getContext().getString(R.string.setup_your_passcode_2_3));
        doubleEnterController.setHideShadow(true);
        steps.add(doubleEnterController);
        ResetPasswordSecretQuestionViewController resetQuestionController = new ResetPasswordSecretQuestionViewController(workflowContainer);
        resetQuestionController.forceStepTitleTo(getContext().getString(R.string.setup_your_passcode_3_3));
        resetQuestionController.setHideShadow(true);
        steps.add(resetQuestionController);

        return steps;
    }

    /**
     * Same as the setup flow but preceded by a check of the existing password, whose title is
     * blanked so the numbering still reads 1/3 to 3/3 on the setup steps.
     */
    private List<WorkFlowStepInterface> getChangePasswordWorkflow() {
        List<WorkFlowStepInterface> steps = new ArrayList<WorkFlowStepInterface>();
        CheckCategoryPasswordViewController checkController = new CheckCategoryPasswordViewController(workflowContainer, this, true);
        checkController.forceStepTitleTo("");
        checkController.setHideShadow(true);
        steps.add(checkController);
        ChoosePasswordTypeViewController choosePasswordTypeController = new ChoosePasswordTypeViewController(workflowContainer, true);
        choosePasswordTypeController.forceStepTitleTo(getContext().getString(R.string.setup_your_passcode_1_3));
        choosePasswordTypeController.setHideShadow(true);
        steps.add(choosePasswordTypeController);
        DoubleEnterPasswordViewController doubleEnterController = new DoubleEnterPasswordViewController(null, workflowContainer, true);
        doubleEnterController.forceStepTitleTo(getContext().getString(R.string.setup_your_passcode_2_3));
        doubleEnterController.setHideShadow(true);
        steps.add(doubleEnterController);
        ResetPasswordSecretQuestionViewController resetQuestionController = new ResetPasswordSecretQuestionViewController(workflowContainer);
        resetQuestionController.forceStepTitleTo(getContext().getString(R.string.setup_your_passcode_3_3));
        resetQuestionController.setHideShadow(true);
        steps.add(resetQuestionController);

        return steps;
    }

    private List<WorkFlowStepInterface> getEnterPasswordWorkflow() {
        List<WorkFlowStepInterface> steps = new ArrayList<WorkFlowStepInterface>();
        CheckCategoryPasswordViewController checkController = new CheckCategoryPasswordViewController(workflowContainer, this, true);
        checkController.forceStepTitleTo("");
        checkController.setHideShadow(true);
        steps.add(checkController);
        return steps;
    }

    /**
     * Needs a non-null category. With no password set, only the enter button shows, relabelled as
     * setup; otherwise both buttons show. In either case the button panel is visible and the
     * workflow and countdown are hidden.
     */
    private void setForInitialState() {
        if (!category.isPasswordSet()) {
            findViewById(R.id.changePassword).setVisibility(View.GONE);
            ((Button) findViewById(R.id.enterPassword)).setText(R.string.setup_password);
        } else {
            findViewById(R.id.changePassword).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.enterPassword)).setText(R.string.enter);
        }

        findViewById(R.id.doubleProtectionLayout).setVisibility(View.VISIBLE);
        workflowContainer.setVisibility(View.GONE);
        waitingPasscode.setVisibility(View.GONE);
    }

    /**
     * Forwards a "stepBack" event to the workflow to allow _unlocked_ workflows to step-back instead of dismissing
     * @return true if the event has been handled by the view.
     */
    public boolean stepBack() {
        // Handled only for an unauthenticated flow on screen. Inside the flow it moves one step
        // back; at the first step it returns to the button panel instead, so the back press never
        // leaves the view mid-flow.
        if (!authenticated && workflowContainer.getVisibility() == View.VISIBLE) {
            if (!workflowContainer.isAtFirstStep()) {
                workflowContainer.stepBack();
            } else {
                findViewById(R.id.doubleProtectionLayout).setVisibility(View.VISIBLE);
                workflowContainer.setVisibility(View.GONE);
                waitingPasscode.setVisibility(View.GONE);
            }
            return true;
        }

        return false;
    }

    /**
     * Retrieves the {@link Category} backing information handled by this view
     */
    public Category getCategory() {
        return category;
    }

    /**
     * Sets the {@link Category} backing information handled by this view
     */
    public void setCategory(Category category) {
        // Resets the remaining-attempts counter of the category being replaced before switching,
        // then clears authentication and stops any running lockout timer. A null category leaves
        // the current layout as it is.
        if (this.category != null)
            this.category.resetTentativeRemain();

        this.category = category;
        authenticated = false;

        if (waitTimer != null) waitTimer.cancel();

        if (category != null)
            setForInitialState();
    }

    @Override
    public void onSuccess(boolean creationMode) {
        authenticated = true;
    }

    @Override
    public void onFailure(int tentativeRemain) {
    }

    @Override
    public void onExcessiveAttempts() {
        OSLog.e(LOG_TAG, "EXCESSIVE ATTEMPTS!");
        // Locks out for 15000 ms, i.e. 15 seconds, from now.
        timeLock = System.currentTimeMillis() + 15000;
        setupWaitingForPasswordView();
    }

    /**
     * Requests the current password to be reset. This step is delegated to a dialog that requires the user
     * to authenticate using the secret question and answer provided during the password set flow.
     */
    public void resetPassword() {
        // Both the dialog and the container get the category as password manager. A correct secret
        // answer leads to the setup flow for a new password; a wrong one falls back to the plain
        // password check.
        final ResetPasswordDialog dialog = new ResetPasswordDialog();

        dialog.setPasswordManager(category);
        workflowContainer.setPasswordManager(category);
        workflowContainer.setEndListener(this);

        dialog.setCallback(new ResetPasswordDialog.Callback() {
            @Override
            public void onSuccess() {
                workflowContainer.setWorkFlowSteps(getInitPasswordWorkflow());
                workflowContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
                workflowContainer.setWorkFlowSteps(getEnterPasswordWorkflow());
                workflowContainer.setVisibility(View.VISIBLE);
            }
        });
        // Uses the listener's activity, so a listener must be set before this is called.
        dialog.show(authWorkflowListener.getActivity().getFragmentManager(), "modal");

        onAuthenticationStart();
    }

    /**
     * Stops the lockout countdown if one is running.
     */
    public void onComplete() {
        if (waitTimer != null) waitTimer.cancel();
    }

    /**
     * Ticks start immediately and repeat every 1000 ms on the timer's own thread; each tick is
     * posted to the UI thread and is dropped while the listener has no activity.
     */
    private void setupWaitingForPasswordView() {
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = authWorkflowListener.getActivity();
                if (activity != null)
                    activity.runOnUiThread(Timer_Tick);
            }
        }, 0, 1000);

        waitingPasscode.setVisibility(View.VISIBLE);
        workflowContainer.setVisibility(View.GONE);
        this.invalidate();
    }

    /**
     * Called again when the countdown passes zero: if time still remains it restarts the timer,
     * otherwise it shows the password check again and resets the category's attempt counter so the
     * user gets a fresh set of tries.
     */
    private void initWaitingView() {
        Date date = new Date();
        if (date.getTime() < timeLock) {
            setupWaitingForPasswordView();
        } else {
            OSLog.i(LOG_TAG, "Restoring workflow view");
            waitingPasscode.setVisibility(View.GONE);

            workflowContainer.setWorkFlowSteps(getEnterPasswordWorkflow());
            workflowContainer.setVisibility(View.VISIBLE);
            category.resetTentativeRemain();
        }
    }

    public AuthenticationWorkflowListener getAuthWorkflowListener() {
        return authWorkflowListener;
    }

    public void setAuthWorkflowListener(AuthenticationWorkflowListener authWorkflowListener) {
        this.authWorkflowListener = authWorkflowListener;
    }

    @Override
    public void workFlowDidFinishedWithNextClicked(WorkFlowContainerView containerView) {
        OSLog.e(LOG_TAG, "workFlowDidFinishedWithNextClicked");
        ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindowToken(), 0, null);
        if (authWorkflowListener != null) {
            authWorkflowListener.onAuthenticationComplete();
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }


    //--[Inner Types]------------------------------------------------------------------------------
    public interface AuthenticationWorkflowListener {
        void onAuthenticationStart();

        void onAuthenticationComplete();

        FragmentActivity getActivity();
    }
}
