/*
 * Base step for WorkFlowContainerView: it holds the step's view, its title and description text
 * views, a step counter and the data map the container passes between steps. Every lifecycle
 * callback except willProgressToNextStep does nothing, and by default a step can continue and go
 * back with the standard buttons. The container sets the title, number and total before showing a
 * step, and each setter refreshes the step title. The text appears only after setupViews has found
 * the text views inside a view that a subclass has assigned.
 */
package com.solsanor.onesafe.workflow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solsanor.onesafe.crypto.PasswordType;

import java.util.HashMap;

import me.zhanghai.android.patternlock.R;

public class WorkFlowStepController implements WorkFlowStepInterface {

    /**
     * Name of the runtime subclass, so each step gets its own tag.
     */
    protected String LOG_TAG = getClass().getSimpleName();
    protected Context context;
    protected View view;

    protected int currentStepNumber;
    protected int totalNumberOfSteps;
    protected TextView titleView;
    protected int titleResId;
    protected TextView descriptionView;
    protected int descriptionResId;
    /**
     * Replaced by setWorkflowData with the map from the previous step, so after forward moves the
     * steps share one map.
     */
    protected HashMap<String, Object> workflowData = new HashMap<String, Object>();
    protected String stepTitle = "";
    protected TextView stepTitleView;
    /**
     * When set, shown instead of the counted step title.
     */
    protected String forcedStepTitle = null;
    protected WorkFlowContainerView workFlowContainer;
    protected PasswordType passwordType;
    protected boolean hideShadow = false;

    /**
     * The container must be non-null because its Context is taken here; passwordType may be null,
     * as the one-argument constructor passes.
     */
    public WorkFlowStepController(WorkFlowContainerView aWorkFlowContainer, PasswordType passwordType) {
        super();
        this.workFlowContainer = aWorkFlowContainer;
        this.context = aWorkFlowContainer.getContext();
        this.passwordType = passwordType;
        this.view = null;
    }

    public WorkFlowStepController(WorkFlowContainerView aWorkFlowContainer) {
        this(aWorkFlowContainer, null);
    }

    public void setHideShadow(boolean hideShadow) {
        this.hideShadow = hideShadow;
    }

    public void setWorkFlowContainer(WorkFlowContainerView aWorkFlowContainer) {
        this.workFlowContainer = aWorkFlowContainer;
    }

    /**
     * Label for the next button; it comes from the pattern lock library's resources, while the
     * back and cancel labels come from the app's.
     */
    public String getContinueButtonTitle() {
        return this.context.getResources().getString(R.string.pl_continue);
    }

    public String getBackButtonTitle() {
        return this.context.getResources().getString(com.solsanor.onesafe.R.string.back);
    }

    public String getCancelButtonTitle() {
        return this.context.getResources().getString(com.solsanor.onesafe.R.string.cancel);
    }

    public boolean canContinue() {
        return true;
    }

    public boolean canGoBack() {
        return true;
    }

    /**
     * Null makes the container use its standard next button.
     */
    public View getCustomNavigationButtons() {
        return null;
    }

    public String getStepTitle() {
        return this.stepTitle;
    }

    public void setStepTitle(String ssetStepTitle) {
        this.stepTitle = ssetStepTitle;
        this.updateStepTitle();
    }

    public void preloadView() {
        // ignored
    }

    public void willProgressToStep() {
        // ignored
    }

    public void didProgressToStep() {
        // ignored
    }

    /**
     * Stores the resource id and shows it if the view is bound, with 0 clearing the text. Before
     * setupViews only the id is kept and nothing is displayed.
     */
    public void setDescription(int description) {
        this.descriptionResId = description;
        if (this.descriptionView != null) {
            if (description != 0) {
                this.descriptionView.setText(description);
            } else {
                this.descriptionView.setText("");
            }
        }
    }

    public void setTitle(int title) {
        this.titleResId = title;
        if (this.titleView != null) {
            if (title != 0) {
                this.titleView.setText(title);
            } else {
                this.titleView.setText("");
            }
        }
    }

    public int getTotalNumberOfSteps() {
        return this.totalNumberOfSteps;
    }

    public void setTotalNumberOfSteps(int totalNumberOfSteps) {
        this.totalNumberOfSteps = totalNumberOfSteps;
        this.updateStepTitle();
    }

    public int getCurrentStepNumber() {
        return this.currentStepNumber;
    }

    public void setCurrentStepNumber(int currentStepNumber) {
        this.currentStepNumber = currentStepNumber;
        this.updateStepTitle();
    }

    public View getView() {
        return this.view;
    }

    public boolean viewLoaded() {
        return this.view != null;
    }

    /**
     * Finds the title, step title and subtitle views by id inside the step's view, and does
     * nothing until a view exists. A forced title is applied here because it may have been set
     * before the views were found.
     */
    public void setupViews() {

        if (this.view == null)
            return;

        this.titleView = (TextView) this.view.findViewById(com.solsanor.onesafe.R.id.title);
        this.stepTitleView = (TextView) this.view.findViewById(com.solsanor.onesafe.R.id.stepTitle);
        if (this.forcedStepTitle != null && this.stepTitleView != null) {
            this.stepTitleView.setText(this.forcedStepTitle);
        }
        this.descriptionView = (TextView) this.view.findViewById(com.solsanor.onesafe.R.id.subtitle);
    }

    public void forceStepTitleTo(String string) {
        this.forcedStepTitle = string;
    }

    /**
     * A forced title wins. Otherwise a title of Setup at step 2 of 5 shows "Setup (2/5)", and the
     * text is cleared when the title is empty or either number is 0, as before the container has
     * numbered the step.
     */
    protected void updateStepTitle() {

        if (this.stepTitleView == null)
            return;

        if (this.forcedStepTitle != null) {
            this.stepTitleView.setText(this.forcedStepTitle);
            return;
        }

        if (this.stepTitle != null && !this.stepTitle.isEmpty() && currentStepNumber != 0 && totalNumberOfSteps != 0) {

            this.stepTitleView.setText(String.valueOf(this.stepTitle) + " (" + String.valueOf(currentStepNumber) + "/" + String.valueOf(totalNumberOfSteps) + ")");

        } else {
            this.stepTitleView.setText("");
        }
    }

    /**
     * Rebinds the views before the container leaves this step.
     */
    public void willProgressToNextStep() {
        this.setupViews();
    }

    public void didProgressToNextStep() {
        // ignored
    }

    public void willRevertToPreviousStep() {
        // ignored
    }

    public void didRevertToPreviousStep() {
        // ignored
    }

    public void willRevertToStep() {
        // ignored
    }

    public void didRevertToStep() {
        // ignored
    }

    public HashMap<String, Object> getWorkflowData() {
        return this.workflowData;

    }

    public void setWorkflowData(HashMap<String, Object> workflowData) {
        this.workflowData = workflowData;
    }

    public PasswordType getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(PasswordType passwordType) {
        this.passwordType = passwordType;
    }
}
