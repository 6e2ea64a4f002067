/*
 * Runs the first-run passcode setup. The first onStart inflates the layout and gives the workflow
 * container the password manager passed in the intent. It then installs five steps in order:
 * welcome, choose passcode type, enter it twice, secret question, and a final storing step. When
 * the container calls back after the last step, the app is marked logged in, the item list
 * activity is started with the default persistence context, and this activity finishes. Back
 * presses move through the workflow instead of leaving it.
 */
package com.solsanor.onesafe.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowContainerViewListener;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;
import com.solsanor.onesafe.workflow.viewcontrollers.ChoosePasswordTypeViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.DoubleEnterPasswordViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.EndOfWelcomeStoringPasswordWorkflowViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.ResetPasswordSecretQuestionViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.WelcomeViewController;

import java.util.ArrayList;

public class InitPasswordWorkflowActivity extends LBActivity implements WorkFlowContainerViewListener
{
    /**
     * Stays null until the steps are built; onStart checks it so a later restart of the activity
     * does not rebuild the workflow and lose the user's progress.
     */
    private WorkFlowContainerView workflowContainer = null;
    private EndOfWelcomeStoringPasswordWorkflowViewController mEndOfWelcomeStoringPasswordWorkflowViewController;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Set before super.onCreate so the flag is already in place when the base onCreate runs,
        // letting this screen open without a login.
        canBeLaunchEvenNotLogged = true;
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if ( workflowContainer != null )
            return;
        setContentView( R.layout.init_app_workflow );
        PasswordManager pwdManager = (PasswordManager) getIntent().getSerializableExtra( "com.solsanor.onesafe.password-manager" );
        // A missing manager is only logged; setup still continues and the container receives null.
        if ( pwdManager == null )
        {
            OSLog.e( LOG_TAG, "SEVERE ERROR! PassowrdManager not supplied to WorkflowContainer!" );
        }

        workflowContainer = (WorkFlowContainerView) findViewById( R.id.workflowcontainer );
        workflowContainer.setPasswordManager( pwdManager );
        workflowContainer.setEndListener( this );

        ChoosePasswordTypeViewController choosePasswordTypeViewController = new ChoosePasswordTypeViewController( workflowContainer );
        choosePasswordTypeViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_1_3 ) );
        DoubleEnterPasswordViewController doubleEnterPasswordViewController = new DoubleEnterPasswordViewController( null, workflowContainer );
        doubleEnterPasswordViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_2_3 ) );
        ResetPasswordSecretQuestionViewController resetPasswordSecretQuestionViewController = new ResetPasswordSecretQuestionViewController( workflowContainer );
        resetPasswordSecretQuestionViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_3_3 ) );

        // The order of additions is the order the steps are shown; the forced titles number only
        // the three middle steps, 1/3 through 3/3.
        ArrayList<WorkFlowStepInterface> workflowSteps = new ArrayList<WorkFlowStepInterface>();
        workflowSteps.add( new WelcomeViewController( workflowContainer ) );
        workflowSteps.add( choosePasswordTypeViewController );
        workflowSteps.add( doubleEnterPasswordViewController );
        workflowSteps.add( resetPasswordSecretQuestionViewController );
        mEndOfWelcomeStoringPasswordWorkflowViewController = new EndOfWelcomeStoringPasswordWorkflowViewController( workflowContainer );
        workflowSteps.add( mEndOfWelcomeStoringPasswordWorkflowViewController );
        workflowContainer.setWorkFlowSteps( workflowSteps );
        setupActionBar( R.string.welcome_to_onesafe, false , 0);
    }

    @Override
    public void workFlowDidFinishedWithNextClicked( WorkFlowContainerView workflowContainerView )
    {
        OSLog.e( LOG_TAG, "init workflow Finished -- callback" );

        // user has created the password successfully
        // we set the user logged
        OneSafe.INSTANCE.login();

        // The same intent serves as this activity's result and as the launch of the item list,
        // carrying the default persistence context under the key used here.
        Intent i = new Intent();
        i.setClass( this, ActivityManager.ActivityKey.ItemList.getActivityClass() );
        i.putExtra( "com.solsanor.onesafe.persistence.persistenceContext", PersistenceContext.getDefaultContext() );
        setResult( Activity.RESULT_OK, i );
        startActivity( i );
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // At the first step the press is consumed and nothing happens, so back cannot close the
        // setup flow.
        if ( !workflowContainer.isAtFirstStep() )
            workflowContainer.stepBack();
    }

    @Override
    protected Drawable getActionBarIcon()
    {
        return null;
    }

	/**
	 * Together with getActionBarIcon, supplies no icon and an empty title for the action bar.
	 */
	@Override
	public String getActionBarText() {
		return "";
	}
}
