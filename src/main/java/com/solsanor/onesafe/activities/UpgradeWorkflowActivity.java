/*
 * Runs a one-step upgrade workflow. On first start it inflates the workflow layout, gives the
 * container a password manager taken from the launching intent, or the default instance when none
 * was passed, registers itself as the end listener and installs a single
 * UpgradeWorkflowViewController step. When that step ends with next, the item list activity is
 * started with the default persistence context, and the same intent is set as this activity's
 * result.
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowContainerViewListener;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;
import com.solsanor.onesafe.workflow.viewcontrollers.UpgradeWorkflowViewController;

import java.util.ArrayList;

public class UpgradeWorkflowActivity extends LBActivity implements WorkFlowContainerViewListener {

	private UpgradeWorkflowViewController mUpgradeWorkflowViewController;

	private WorkFlowContainerView workflowContainer = null;

    @Override
    public String getActionBarText() {
        // The visible title comes from setupActionBar in onStart instead.
        return "";
    }

    @Override
	public void workFlowDidFinishedWithNextClicked(WorkFlowContainerView workflowContainer) {
		OSLog.v(LOG_TAG, "Upgrade Workflow complete");

        // start the Main application
		Intent intent = new Intent();
		// One intent serves both as the result handed back and as the launch of the item list
		// screen.
		intent.setClass(UpgradeWorkflowActivity.this, ActivityManager.ActivityKey.ItemList.getActivityClass());
		intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", PersistenceContext.getDefaultContext());
		setResult(RESULT_OK, intent);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again each time the activity returns to the foreground; this guard keeps
		// the view and steps from being rebuilt.
		if (workflowContainer != null) {
			return;
		}
		setContentView(R.layout.init_app_workflow);
		// Extra key under which a caller may pass its own password manager.
		PasswordManager passwordManager = (PasswordManager) this.getIntent().getSerializableExtra("com.solsanor.onesafe.password-manager");
		if (passwordManager == null) {
			passwordManager = DefaultPasswordManager.getInstance();
		}

        // create ViewControllers
		workflowContainer = (WorkFlowContainerView) findViewById(R.id.workflowcontainer);
		workflowContainer.setPasswordManager(passwordManager);
		workflowContainer.setEndListener(this);
		ArrayList<WorkFlowStepInterface> steps = new ArrayList<>();
		mUpgradeWorkflowViewController = new UpgradeWorkflowViewController(workflowContainer, this);
		// Add all step to the workflow
		steps.add(mUpgradeWorkflowViewController);
		workflowContainer.setWorkFlowSteps(steps);

		setupActionBar(R.string.welcome_to_onesafe, false, 0);
	}

	@Override
	public void onBackPressed() {
		// At the first step back does nothing, and super is never called, so back never closes
		// this activity.
		if (!workflowContainer.isAtFirstStep()) {
			workflowContainer.stepBack();
		}
	}

    @Override
    protected Drawable getActionBarIcon() {
        return null;
    }



}
