package com.solsanor.onesafe.workflow.viewcontrollers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;

/**
 * Step that lets the user pick the type of the new password: long password, 4-digit PIN, TriPin or
 * pattern. Picking one hands the type to the container and to the next step (the one that asks
 * for the password) and moves on; there is no "next" button.
 */
public class ChoosePasswordTypeViewController extends WorkFlowStepController {

    private final boolean hideTop;

    public ChoosePasswordTypeViewController(WorkFlowContainerView workFlowContainer) {
        this(workFlowContainer, false);
    }

    /**
     * @param workFlowContainer the container that runs this step
     * @param hideTop           true to hide the step title and description (inside a smaller view)
     */
    public ChoosePasswordTypeViewController(WorkFlowContainerView workFlowContainer, boolean hideTop) {
        super(workFlowContainer);
        this.hideTop = hideTop;
    }

    @Override
    public boolean canContinue() {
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
    public void preloadView() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.workflow_choose_password_type, null, false);

        ViewGroup typeContainer = this.view.findViewById(R.id.typeContainer);
        addType(typeContainer, new PasswordTypeItem(PasswordType.LongPasswordController, R.drawable.password_type_password,
                R.string.password, R.string.enter_a_password_to_unlock, this.context));
        addType(typeContainer, new PasswordTypeItem(PasswordType.FourDigitController, R.drawable.password_type_pin,
                R.string.pin, R.string.enter_a_4_digit_pin_to_unlock, this.context));
        addType(typeContainer, new PasswordTypeItem(PasswordType.TriPinViewController, R.drawable.password_type_tripin,
                R.string.tri_pin, R.string.the_most_secure_pin_technology_ever, this.context));
        addType(typeContainer, new PasswordTypeItem(PasswordType.PatternLockController, R.drawable.password_type_pattern,
                R.string.pattern, R.string.draw_a_visual_pattern_to_unlock, this.context));

        if (this.hideTop) {
            hide(R.id.stepTitle);
            hide(R.id.subtitle);
        }
        if (this.hideShadow) {
            hide(R.id.password_shadow);
        }
        this.setupViews();
    }

    private void addType(ViewGroup typeContainer, PasswordTypeItem item) {
        item.setContainer(this);
        typeContainer.addView(item.getView());
    }

    private void hide(int viewId) {
        View v = this.view.findViewById(viewId);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.setTitle(R.string.choose_your_passcode_type);
        this.setDescription(R.string.onesafe_comes_with_several_authentication_methods_choose_the_one_that_best_suits_you);
    }

    /**
     * Called by a {@link PasswordTypeItem} when the user taps it.
     *
     * @param item the chosen type
     */
    public void passwordTypeSelected(PasswordTypeItem item) {
        PasswordType type = item.getType();
        this.setPasswordType(type);
        this.workFlowContainer.setPasswordType(type);
        WorkFlowStepInterface nextStep = this.workFlowContainer.getNextStep();
        if (nextStep != null) {
            nextStep.setPasswordType(type);
        }
        this.workFlowContainer.stepNext();
    }
}
