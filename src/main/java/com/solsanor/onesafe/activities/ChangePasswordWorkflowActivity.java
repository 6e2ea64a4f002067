/*
 * Builds the change-password screen as a workflow of five steps that a WorkFlowContainerView runs
 * in list order, sharing one password manager across them. The activity listens to two things: the
 * end of the workflow, which closes the screen, and the result of the current-password check,
 * where only too many wrong attempts need handling here. The back and up buttons move one step
 * back and close the screen only from the first step.
 */
package com.solsanor.onesafe.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.AuthenticationListener;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowContainerViewListener;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;
import com.solsanor.onesafe.workflow.viewcontrollers.CheckCategoryPasswordViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.ChoosePasswordTypeViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.DoubleEnterPasswordViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.EndOfChangeModifyPasswordWorkflowViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.ResetPasswordSecretQuestionViewController;

import java.util.ArrayList;

/**
 * Changes the master password (settings tab, or the expired-password reminder of the home
 * screen): the current password is asked again, then the new type, the new password twice, the
 * optional secret questions, and the last step stores it. The password manager comes in the
 * "com.solsanor.onesafe.password-manager" extra, the default one when absent. Too many wrong
 * current passwords lock the application.
 */
public class ChangePasswordWorkflowActivity extends LBActivity implements WorkFlowContainerViewListener, AuthenticationListener
{
    private WorkFlowContainerView workflowContainer = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.init_app_workflow );
        // A missing extra gives null, so the shared default manager is used instead.
        PasswordManager pwdManager = (PasswordManager) getIntent().getSerializableExtra( "com.solsanor.onesafe.password-manager" );
        if ( pwdManager == null )
        {
            pwdManager = DefaultPasswordManager.getInstance();
        }

        workflowContainer = (WorkFlowContainerView) findViewById( R.id.workflowcontainer );
        // The manager and the end listener are given to the container before the steps are built,
        // since every step is created with the container.
        workflowContainer.setPasswordManager( pwdManager );
        workflowContainer.setEndListener( this );

        // This activity is passed as the authentication listener, so the outcome of the
        // current-password check arrives in onSuccess, onFailure and onExcessiveAttempts below.
        CheckCategoryPasswordViewController checkPasswordViewController = new CheckCategoryPasswordViewController( workflowContainer, this, false );
        checkPasswordViewController.forceStepTitleTo( getString( R.string.you_have_to_authenticate_yourself_again_to_be_able_to_change_your_password ) );
        ChoosePasswordTypeViewController choosePasswordTypeViewController = new ChoosePasswordTypeViewController( workflowContainer );
        choosePasswordTypeViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_1_3 ) );
        DoubleEnterPasswordViewController doubleEnterPasswordViewController = new DoubleEnterPasswordViewController( null, workflowContainer );
        doubleEnterPasswordViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_2_3 ) );
        ResetPasswordSecretQuestionViewController resetPasswordSecretQuestionViewController = new ResetPasswordSecretQuestionViewController( workflowContainer );
        resetPasswordSecretQuestionViewController.forceStepTitleTo( getString( R.string.setup_your_passcode_3_3 ) );

        // The list order is the order in which the steps appear: check, type, double entry, secret
        // questions, then the end step, which keeps its own title.
        ArrayList<WorkFlowStepInterface> workflowSteps = new ArrayList<WorkFlowStepInterface>();
        workflowSteps.add( checkPasswordViewController );
        workflowSteps.add( choosePasswordTypeViewController );
        workflowSteps.add( doubleEnterPasswordViewController );
        workflowSteps.add( resetPasswordSecretQuestionViewController );
        workflowSteps.add( new EndOfChangeModifyPasswordWorkflowViewController( workflowContainer ) );
        workflowContainer.setWorkFlowSteps( workflowSteps );
        setupActionBar( R.string.change_password, true, 0 );
    }

    /**
     * Called when Next is pressed on the last step; finishing returns to the screen that opened
     * this one.
     */
    @Override
    public void workFlowDidFinishedWithNextClicked( WorkFlowContainerView workflowContainerView )
    {
        OSLog.d( LOG_TAG, "change password workflow finished" );
        finish();
    }

    @Override
    public void onSuccess( boolean passwordExpired )
    {
        // the check step moves the workflow on by itself
    }

    @Override
    public void onFailure( int tentativeRemain )
    {
        // the check step shows the wrong answer by itself
    }

    @Override
    public void onExcessiveAttempts()
    {
        // too many wrong current passwords: lock, the unlock screen then makes the user wait
        ApplicationPreferences.setLoginAttemptsExceededLockTime();
        // The lock time is stored before closing, so it is already set when the unlock screen is
        // shown.
        closeTheDoors();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The up arrow goes through onBackPressed so it steps back through the workflow like the
        // system back button.
        if ( item.getItemId() == android.R.id.home )
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onBackPressed()
    {
        // Closes only on the first step; from any later step one step is undone, keeping the user
        // in the workflow.
        if ( !workflowContainer.isAtFirstStep() )
            workflowContainer.stepBack();
        else
            finish();
    }

    @Override
    protected Drawable getActionBarIcon()
    {
        // No icon is given for the action bar of this screen.
        return null;
    }

    @Override
    public String getActionBarText() {
        return "";
    }
}
