/*
 * Runs a multi-step wizard by swapping the views of a list of step controllers in and out of a
 * container, with a next button that drives the sequence. stepNext and stepBack move an index
 * through the list and pass the current step's data map to the next step. They then call
 * moveFromControllertoController, which sets the new step's title and counter, configures the
 * buttons, slides the views and then fires the did* callbacks. The navigationButtonsEnabled flag
 * blocks new navigation from the start of a move until it completes. Before a
 * ResetPasswordSecretQuestionViewController step, dialogs ask about fingerprint use and whether to
 * define secret questions. Declining the questions hands the password from setPassword and
 * setPasswordType to the following storing step, or sets it directly through the password manager,
 * and a listener is told when next is pressed past the last step.
 */
package com.solsanor.onesafe.workflow;

import android.animation.LayoutTransition;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.MainActivity;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.workflow.viewcontrollers.ResetPasswordSecretQuestionViewController;
import com.samsung.android.sdk.pass.Spass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A RelativeLayout filled from the workflow_container_view layout; step views go into
 * stepContainer and custom step buttons into button_container.
 */
public class WorkFlowContainerView extends RelativeLayout {

    private List<WorkFlowStepInterface> workflowSteps = null;
    private ViewGroup stepContainer;
    private Button previousButton = null;
    private Button nextButton = null;
    /**
     * Index into workflowSteps of the step on screen; -1 means none has been shown yet, and after
     * next is pressed on the last step it equals the list size.
     */
    private int currentStepPosition = -1;
    /**
     * False from the start of stepNext or stepBack until the move finishes or a dialog handler
     * resets it, so taps during a slide or while a dialog is open are ignored.
     */
    private boolean navigationButtonsEnabled = true;
    private WorkFlowContainerViewListener endListener = null;

    private PasswordManager passwordManager;
    /**
     * Passed to every step through setStepTitle before it is shown.
     */
    private String workflowStepTitle = "current Step";

    private boolean navigationButtonVisible = true;
    /**
     * The step-provided button view currently inside button_container, kept so it can be removed
     * when another step is shown.
     */
    private View customButtonView = null;
    private PasswordType passwordType;

    /**
     * password and passwordType are only read when the user declines secret questions, to pass the
     * password on without them.
     */
    private String password;


    /**
     * Replaces the whole list and shows its first step without animation; a null or empty list is
     * ignored and the current steps stay. The list is kept by reference, so later changes the
     * caller makes to it change the workflow.
     */
    public void setWorkFlowSteps(List<WorkFlowStepInterface> aworkflowSteps)
    {

        if (aworkflowSteps == null || aworkflowSteps.size() == 0)
            return;
        workflowSteps = aworkflowSteps;
        currentStepPosition = 0;

        stepContainer.removeAllViews();
        moveFromControllertoController(null, workflowSteps.get(currentStepPosition), false, true);

    }

    /**
     * Brings newStepController on screen and, when animated is true and a current controller
     * exists, slides the old view out in the direction given by goNext. With animation, the
     * re-enabling of buttons and the did* callbacks wait for the incoming animation to end;
     * without it they happen at once. A null new controller does nothing and leaves
     * navigationButtonsEnabled unchanged.
     */
    public void moveFromControllertoController(final WorkFlowStepInterface currentStepController, final WorkFlowStepInterface newStepController, boolean animated, final boolean goNext)
    {
        if (newStepController == null)
            return;
        newStepController.setStepTitle(workflowStepTitle);
        newStepController.setCurrentStepNumber(currentStepPosition + 1);
        newStepController.setTotalNumberOfSteps(workflowSteps.size());
        // Buttons are set before the views change, so they already match the new step during the
        // slide.
        updateNavigationButtons(newStepController);

        if (animated && currentStepPosition >= 0 && currentStepPosition < workflowSteps.size() && currentStepController != null) {

            final View currentView = currentStepController.getView();
            final View newStepView = newStepController.getView();
            Animation animationTo;
            Animation animationFrom;

            if (goNext) {
                animationTo = AnimationUtils.loadAnimation(getContext(), R.anim.workflow_slide_in_right);
                animationFrom = AnimationUtils.loadAnimation(getContext(), R.anim.workflow_slide_out_left);
            }
            else {
                animationTo = AnimationUtils.loadAnimation(getContext(), R.anim.workflow_slide_in_left);
                animationFrom = AnimationUtils.loadAnimation(getContext(), R.anim.workflow_slide_out_right);
            }

            animationTo.getFillAfter();
            animationFrom.getFillAfter();

            // Only the incoming animation carries this listener, so its end marks the end of the
            // move.
            final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    // Posted so the old view leaves the container after this callback returns
                    // rather than while the animation is being finished.
                    stepContainer.post(new Runnable() {
                        @Override
                        public void run() {

                            stepContainer.removeView(currentView);

                        }
                    });
                    navigationButtonsEnabled = true;

                    broadcastChangeOfStepEnded(currentStepController, newStepController, goNext);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            };
            animationTo.setAnimationListener(animationListener);
            // Removing first avoids adding a view that is already a child of the container, which
            // addView rejects.
            stepContainer.removeView(newStepView);
            stepContainer.addView(newStepView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            currentView.startAnimation(animationFrom);
            newStepView.startAnimation(animationTo);

        } else {

            if (currentStepPosition <= -1 && currentStepPosition < workflowSteps.size()) {
                stepContainer.removeAllViews();
            }
            // The step's view may still sit in another parent; it is detached so addView does not
            // throw.
            if (newStepController.getView().getParent() != null) {
                ((ViewGroup) newStepController.getView().getParent()).removeView(newStepController.getView());
            }
            stepContainer.addView(newStepController.getView(), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            navigationButtonsEnabled = true;
            broadcastChangeOfStepEnded(currentStepController, newStepController, goNext);
        }
    }


    /**
     * Shows the step's own button view if it supplies one, with the standard buttons hidden;
     * otherwise shows the next button, labelled by the step, when the step can continue. The
     * previous button is hidden in every branch here. Example: navigationButtonVisible true,
     * canContinue false and canGoBack true hides the whole button container.
     */
    public void updateNavigationButtons(WorkFlowStepInterface workflowStep) {
        ViewGroup buttonContainer = findViewById(R.id.button_container) ;
        // The last step's custom buttons are removed first, so at most one custom view is in the
        // container.
        if (customButtonView != null)
            buttonContainer.removeView(customButtonView);
        customButtonView = workflowStep.getCustomNavigationButtons() ;
        if(customButtonView != null){
            buttonContainer.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the next button's space in the layout.
            nextButton.setVisibility(INVISIBLE);
            previousButton.setVisibility(GONE);
            buttonContainer.addView(customButtonView) ;
            return;
        }

        if(!navigationButtonVisible || (!workflowStep.canContinue()&&!workflowStep.canGoBack()))
        {
            buttonContainer.setVisibility(GONE);
            return;
        }
        if (workflowStep.canContinue())
        {
            nextButton.setVisibility(VISIBLE);
            nextButton.setText(workflowStep.getContinueButtonTitle());
            buttonContainer.setVisibility(VISIBLE);
        }
        else
        {
            nextButton.setVisibility(INVISIBLE);
            buttonContainer.setVisibility(GONE);
        }
        previousButton.setVisibility(GONE);

    }

    /**
     * Forward calls didProgressToNextStep on the old step, then didProgressToStep on the new one;
     * backward calls didRevertToPreviousStep, then didRevertToStep. Null steps are skipped, as on
     * the first display, where there is no previous step.
     */
    public void broadcastChangeOfStepEnded(WorkFlowStepInterface previousStep, WorkFlowStepInterface newStep, boolean goNext)
    {
        if (goNext)
        {
            if (previousStep != null)
            {
                previousStep.didProgressToNextStep();
            }
            if (newStep != null)
            {
                newStep.didProgressToStep();
            }
        }
        else  //going back
        {
            if (previousStep != null)
            {
                previousStep.didRevertToPreviousStep();
            }
            if (newStep != null)
            {
                newStep.didRevertToStep();
            }
        }
    }

    public WorkFlowContainerView(Context context) {
        super(context);
        sharedConstructing();
    }

    public WorkFlowContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing();
    }

    public WorkFlowContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructing();
    }


    /**
     * Common setup for all three constructors: inflates the container layout into this view, looks
     * up its parts and wires the buttons, which start hidden until the first step configures them.
     * The layout must hold views with the ids used here and button_container.
     */
    private void sharedConstructing() {


        workflowSteps = new ArrayList<WorkFlowStepInterface>();

        LayoutInflater.from(getContext()).inflate(R.layout.workflow_container_view, this, true);
        stepContainer = findViewById(R.id.stepContainer);
        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.previous_button);

        nextButton.setVisibility(GONE);
        previousButton.setVisibility(GONE);

        ViewGroup mainView = findViewById(R.id.mainView);

        // Animates child changes inside mainView, such as the button container being shown or
        // hidden.
        LayoutTransition layoutTransition = new LayoutTransition();
        mainView.setLayoutTransition(layoutTransition);


        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                stepNext();
            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                stepBack();
            }
        });

    }


    /**
     * Lets the current step finish, takes its data map, advances the index and shows the next step
     * with a forward slide. Example with three steps at position 2: the index becomes 3, no step
     * is shown and workFlowDidFinishedWithNextClicked runs.
     */
    public void stepNext() {

        if (!navigationButtonsEnabled)
            return;
        // Cleared before any work; the finished move or a dialog handler sets it back to true.
        navigationButtonsEnabled = false;

        // Guards against reading past the list when the position already equals its size.
        if (currentStepPosition >= workflowSteps.size()) {
            if (endListener != null) {
                endListener.workFlowDidFinishedWithNextClicked(this);
            }
            return;
        }

        final WorkFlowStepInterface currentStepController = workflowSteps.get(currentStepPosition);

        currentStepController.willProgressToNextStep();
        final HashMap<String, Object> workflowData = currentStepController.getWorkflowData();
        // Incremented before the dialogs open, so their handlers read the position of the step
        // being entered.
        currentStepPosition++;

        if (currentStepPosition < workflowSteps.size()) {

            WorkFlowStepInterface newStepController = workflowSteps.get(currentStepPosition);
            // Entering a secret-question step first shows dialogs about fingerprint setup and
            // about defining questions, instead of moving there directly.
            if (newStepController instanceof ResetPasswordSecretQuestionViewController) {
                boolean hasPassScanner = false;
                // A failure while probing Spass is only printed and counts as no scanner.
                try {
                    Spass spass = new Spass();
                    spass.initialize(this.getContext());
                    hasPassScanner = spass.isFeatureEnabled(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The fingerprint dialog is skipped when the password manager is a Category, or
                // when Spass does not report feature 0 enabled and MainActivity.checkFinger is not
                // true on API level 23 or higher.
                if (!(passwordManager instanceof Category) && (hasPassScanner || ((Build.VERSION.SDK_INT >= 23) && (MainActivity.checkFinger((KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE), BiometricManager.from(getContext())))))) {
                    askForFingerprint(currentStepController, newStepController, workflowData);
                } else {
                    askForResetQuestion(currentStepController, newStepController, workflowData);
                }
            } else {
                // The current step's data map is handed on as is, so values a step wrote reach the
                // next one.
                newStepController.setWorkflowData(workflowData);
                newStepController.setStepTitle(workflowStepTitle);
                newStepController.setCurrentStepNumber(currentStepPosition + 1);
                newStepController.setTotalNumberOfSteps(workflowSteps.size());
                newStepController.willProgressToStep();
                this.moveFromControllertoController(currentStepController, newStepController, true, true);
            }
        } else {
            if (endListener != null) {
                endListener.workFlowDidFinishedWithNextClicked(this);
            }
        }
    }

    /**
     * Stores the answer as the boolean "finger" in default shared preferences; either answer then
     * goes on to the secret-question prompt. The dialog can't be closed without an answer.
     */
    private void askForFingerprint(final WorkFlowStepInterface currentStepController, final WorkFlowStepInterface newStepController, final HashMap<String, Object> datas) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.setup_fingerprint_title)
                .content(R.string.setup_fingerprint_description)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
                        sharedPref.edit().putBoolean("finger", true).apply();
                        askForResetQuestion(currentStepController, newStepController, datas);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
                        sharedPref.edit().putBoolean("finger", false).apply();
                        askForResetQuestion(currentStepController, newStepController, datas);
                    }
                }).show();
    }

    /**
     * Yes shows the secret-question step with a forward slide. No skips it and sends the stored
     * password and type either to the following step, when it implements
     * WorkFlowStepStoringPasswordInterface, or straight to the password manager.
     */
    private void askForResetQuestion(final WorkFlowStepInterface currentStepController, final WorkFlowStepInterface newStepController, final HashMap<String, Object> datas) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.define_secret_questions)
                .content(R.string.your_password_has_been_set_up_would_you_like_to_define_2_personal_questions_that_can_be_used_to_rese)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        newStepController.setWorkflowData(datas);
                        newStepController.setStepTitle(workflowStepTitle);
                        newStepController.setCurrentStepNumber(currentStepPosition + 1);
                        newStepController.setTotalNumberOfSteps(workflowSteps.size());
                        newStepController.willProgressToStep();
                        moveFromControllertoController(currentStepController, newStepController, true, true);
                    }
                })
                .positiveText(R.string.yes)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // skip the questions: hand the password over directly
                        WorkFlowStepInterface nextStep = getNextStep();
                        if (nextStep != null && nextStep instanceof WorkFlowStepStoringPasswordInterface) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard before jumping ahead.
                            inputMethodManager.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
                            setUpPassworddataToController((WorkFlowStepStoringPasswordInterface) nextStep);
                            // The following stepNext slides away from the question step, whose
                            // view was never shown, so the current step's view is removed here
                            // directly.
                            stepContainer.removeView(currentStepController.getView());
                            // Reset first because stepNext returns at once while the flag is
                            // false.
                            navigationButtonsEnabled = true;
                            stepNext();
                        } else {
                            try {
                                getPasswordManager().setPassword(passwordType, password);
                            } catch (CryptoException e) {
                                e.printStackTrace();
                                // On failure the position goes back to the current step and the
                                // buttons unlock, so the user stays where they were.
                                currentStepPosition--;
                                navigationButtonsEnabled = true;
                                return;
                            }
                            // With no following step, stepNext goes past the end and calls the end
                            // listener.
                            if (nextStep != null)
                                stepContainer.removeView(currentStepController.getView());
                            navigationButtonsEnabled = true;
                            stepNext();
                        }
                    }
                })
                .negativeText(R.string.no)
                .cancelable(false).show();
    }

    /**
     * Passes the container's password and type, with all four question and answer values set to
     * null because the questions were skipped.
     */
    private void setUpPassworddataToController(WorkFlowStepStoringPasswordInterface storingPasswordController) {
        storingPasswordController.setPasswordType(this.passwordType);
        storingPasswordController.setPassword(this.password);
        storingPasswordController.setQuestion1(null);
        storingPasswordController.setAnswer1(null);
        storingPasswordController.setQuestion2(null);
        storingPasswordController.setAnswer2(null);
    }


    /**
     * Goes back one step with a backward slide. It is ignored while a move runs or when the
     * current step's canGoBack is false; the flag is cleared only after canGoBack passes, so a
     * refused press leaves navigation unlocked.
     */
    public void stepBack() {

        if (!navigationButtonsEnabled)
            return;

        final WorkFlowStepInterface currentController = workflowSteps.get(currentStepPosition);

        if (!currentController.canGoBack())
            return;
        navigationButtonsEnabled = false;

        currentController.willRevertToPreviousStep();
        currentStepPosition--;

        if (currentStepPosition >= 0) {

            WorkFlowStepInterface newController = workflowSteps.get(currentStepPosition);
            newController.willRevertToStep();
            moveFromControllertoController(currentController, newController, true, false);
        }
    }

    /**
     * Inserts the step right after the one on screen: at position 1 it goes to index 2 and later
     * steps shift up. Before any step is shown it acts like addStep and becomes the displayed
     * step.
     */
    public void addStepJustAfterCurrent(WorkFlowStepInterface workflowStepController) {
        if (workflowStepController == null)
            return;
        workflowStepController.setWorkFlowContainer(this);
        if (currentStepPosition == -1) {
            addStep(workflowStepController);
            return;
        }
        workflowSteps.add(currentStepPosition + 1, workflowStepController);

    }

    /**
     * Appends a step and links it to this container; the first step added while no step has been
     * shown is displayed at once without animation.
     */
    public void addStep(WorkFlowStepInterface workflowStepController) {
        if (workflowStepController == null)
            return;
        workflowSteps.add(workflowStepController);
        workflowStepController.setWorkFlowContainer(this);
        if (currentStepPosition == -1) {
            currentStepPosition = workflowSteps.indexOf(workflowStepController);
            moveFromControllertoController(null, workflowStepController, false, true);
        }

    }

    public void removeNextStepOf(WorkFlowStepInterface aworkflowStepController) {

        // indexOf finds the first match; for a step not in the list it gives -1, so the step at
        // index 0 is removed.
        int index = workflowSteps.indexOf(aworkflowStepController);
        if ((index + 1) < workflowSteps.size())
            workflowSteps.remove(index + 1);
    }

    /**
     * Null when the current step is the last one or the workflow has already gone past its end.
     */
    public WorkFlowStepInterface getNextStep() {
        if (currentStepPosition + 1 >= workflowSteps.size())
            return null;
        return workflowSteps.get(currentStepPosition + 1);
    }

    public WorkFlowContainerViewListener getEndListener() {
        return this.endListener;
    }

    public void setEndListener(WorkFlowContainerViewListener anEndListener) {
        this.endListener = anEndListener;
    }


    /**
     * Also true while a move is in progress, since navigation is then locked.
     */
    public boolean isAtFirstStep() {
        return currentStepPosition <= 0 || !navigationButtonsEnabled;
    }

    public boolean isAtSecondStep() {
        return currentStepPosition <= 1;

    }

    public PasswordManager getPasswordManager() {
        return passwordManager;
    }

    public void setPasswordManager(PasswordManager aPasswordManager) {
        passwordManager = aPasswordManager;
    }

    public String getWorkflowStepTitle() {
        return workflowStepTitle;
    }

    public void setWorkflowStepTitle(String workflowStepTitle) {
        this.workflowStepTitle = workflowStepTitle;
    }

    public boolean isNavigationButtonVisible() {
        return navigationButtonVisible;
    }

    public void setNavigationButtonVisible(boolean navigationButtonState) {
        navigationButtonVisible = navigationButtonState;
    }

    /**
     * Makes every step rebind its views through setupViews.
     */
    public void resetViews() {
        for (WorkFlowStepInterface workflowStepCotroller : workflowSteps) {
            workflowStepCotroller.setupViews();
        }
    }

    public void setPasswordType(PasswordType passwordType) {
        this.passwordType = passwordType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
