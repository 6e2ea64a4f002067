/*
 * Shows a static welcome screen as a workflow step and inflates its layout on first request; the
 * user may always continue but never go back from it.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.view.LayoutInflater;
import android.view.View;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;

public class WelcomeViewController extends WorkFlowStepController {


    public WelcomeViewController(WorkFlowContainerView workFlowContainerView) {
        super(workFlowContainerView);
    }

    @Override
    public View getView() {
        // The layout is inflated only once, and later calls reuse it.
        if (view == null) {
            preloadView();
        }
        return super.getView();
    }

    @Override
    public void preloadView() {
        view = LayoutInflater.from(context).inflate(R.layout.workflow_init_welcome, null, false);
    }

    @Override
    public boolean canContinue() {
        return true;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }
}
