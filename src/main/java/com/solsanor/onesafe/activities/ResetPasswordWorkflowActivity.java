/*
 * Runs a four-step workflow inside one WorkFlowContainerView: choose the password type, enter it
 * twice, set the secret questions, then the end step. The container moves between the steps and
 * calls back here when the last one is done. Back presses walk the steps in reverse. On finish the
 * safe is logged in and the item list opens with the default persistence context.
 */
package com.solsanor.onesafe.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowContainerViewListener;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;
import com.solsanor.onesafe.workflow.viewcontrollers.ChoosePasswordTypeViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.DoubleEnterPasswordViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.EndOfChangeModifyPasswordWorkflowViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.ResetPasswordSecretQuestionViewController;

import java.util.ArrayList;

/**
 * Sets a new master password after a forgotten one was recovered through the two secret questions
 * of the ResetPasswordDialog (which also authenticated the user): the new type, the new password
 * twice, the optional secret questions, and the last step stores it. Then the home screen opens.
 * Leaving it before the end locks the application.
 */
public class ResetPasswordWorkflowActivity extends LBActivity implements WorkFlowContainerViewListener
{
    /**
     * Set in onCreate and read by onBackPressed, which therefore needs onCreate to have run.
     */
    private WorkFlowContainerView workflowContainer = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.init_app_workflow );

        workflowContainer = (WorkFlowContainerView) findViewById( R.id.workflowcontainer );
        workflowContainer.setPasswordManager( DefaultPasswordManager.getInstance() );
        // Registering this activity as end listener is what routes the finish of the last step to
        // workFlowDidFinishedWithNextClicked.
        workflowContainer.setEndListener( this );

        ChoosePasswordTypeViewController choosePasswordTypeViewController = new ChoosePasswordTypeViewController( workflowContainer );
        // The three input steps get the fixed titles 1/3, 2/3 and 3/3; the end step keeps its own
        // title.
        choosePasswordTypeViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_1_3 ) );
        DoubleEnterPasswordViewController doubleEnterPasswordViewController = new DoubleEnterPasswordViewController( null, workflowContainer );
        doubleEnterPasswordViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_2_3 ) );
        ResetPasswordSecretQuestionViewController resetPasswordSecretQuestionViewController = new ResetPasswordSecretQuestionViewController( workflowContainer );
        resetPasswordSecretQuestionViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_3_3 ) );

        // The order of this list is the order the container shows the steps. Moving a step changes
        // the flow, and the forced titles would then no longer match the positions.
        ArrayList<WorkFlowStepInterface> workflowSteps = new ArrayList<WorkFlowStepInterface>();
        workflowSteps.add( choosePasswordTypeViewController );
        workflowSteps.add( doubleEnterPasswordViewController );
        workflowSteps.add( resetPasswordSecretQuestionViewController );
        workflowSteps.add( new EndOfChangeModifyPasswordWorkflowViewController( workflowContainer ) );
        workflowContainer.setWorkFlowSteps( workflowSteps );
        setupActionBar( R.string.reset_your_passcode, false, 0 );
    }

    @Override
    public void workFlowDidFinishedWithNextClicked( WorkFlowContainerView workflowContainerView )
    {
        OSLog.d( LOG_TAG, "reset password workflow finished" );
        // Login comes before the item list starts.
        OneSafe.INSTANCE.login();

        Intent i = new Intent();
        i.setClass( this, ActivityManager.ActivityKey.ItemList.getActivityClass() );
        i.putExtra( "com.solsanor.onesafe.persistence.persistenceContext", PersistenceContext.getDefaultContext() );
        // The same intent serves as the result data for a caller waiting on this activity and as
        // the launch of the item list. finish() then removes the workflow, so back can't return
        // into it.
        setResult( Activity.RESULT_OK, i );
        startActivity( i );
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Only at the first step does back reach closeTheDoors, so a reset in progress is never
        // simply popped off the stack.
        if ( !workflowContainer.isAtFirstStep() )
            workflowContainer.stepBack();
        else
            closeTheDoors();
    }

    @Override
    protected Drawable getActionBarIcon()
    {
        // No icon and, below, empty text replace the base class's action bar defaults for this
        // screen.
        return null;
    }

    @Override
    public String getActionBarText() {
        return "";
    }
}
