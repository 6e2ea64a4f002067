package com.solsanor.onesafe.workflow;

import android.view.View;

import com.solsanor.onesafe.crypto.PasswordType;

import java.util.HashMap;

/**
 * One step of a {@link WorkFlowContainerView}: it gives the container its view and navigation
 * state, and hears about the moves between steps. {@link WorkFlowStepController} is the base
 * implementation.
 */
public interface WorkFlowStepInterface {

    /**
     * @param aWorkFlowContainer the container that runs this step
     */
    void setWorkFlowContainer(WorkFlowContainerView aWorkFlowContainer);

    /**
     * @return the view the container shows for this step
     */
    View getView();

    /**
     * Finds the step's sub-views again in its view.
     */
    void setupViews();

    /**
     * @return a view that replaces the container's navigation buttons, or null for the usual ones
     */
    View getCustomNavigationButtons();

    /**
     * @return true when the container shows its "next" button for this step
     */
    boolean canContinue();

    /**
     * @return true when the user may step back from this step
     */
    boolean canGoBack();

    /**
     * @return the text of the "next" button
     */
    String getContinueButtonTitle();

    /**
     * @param stepTitle the workflow's title, shown with the step number
     */
    void setStepTitle(String stepTitle);

    /**
     * @param currentStepNumber this step's position, counted from 1
     */
    void setCurrentStepNumber(int currentStepNumber);

    /**
     * @param totalNumberOfSteps how many steps the workflow has
     */
    void setTotalNumberOfSteps(int totalNumberOfSteps);

    /**
     * Shows the given text as step title instead of "title (n/total)".
     *
     * @param string the text to show
     */
    void forceStepTitleTo(String string);

    /**
     * @param title string resource of the step's title, 0 for none
     */
    void setTitle(int title);

    /**
     * @param description string resource of the step's description, 0 for none
     */
    void setDescription(int description);

    /**
     * @param passwordType the password type this step works with
     */
    void setPasswordType(PasswordType passwordType);

    /**
     * @return the data this step hands to the next one
     */
    HashMap<String, Object> getWorkflowData();

    /**
     * @param workflowData the data the previous step handed over
     */
    void setWorkflowData(HashMap<String, Object> workflowData);

    /** Called before the container moves forward to this step. */
    void willProgressToStep();

    /** Called once the container has moved forward to this step. */
    void didProgressToStep();

    /** Called before the container moves forward away from this step. */
    void willProgressToNextStep();

    /** Called once the container has moved forward away from this step. */
    void didProgressToNextStep();

    /** Called before the container moves back away from this step. */
    void willRevertToPreviousStep();

    /** Called once the container has moved back away from this step. */
    void didRevertToPreviousStep();

    /** Called before the container moves back to this step. */
    void willRevertToStep();

    /** Called once the container has moved back to this step. */
    void didRevertToStep();
}
