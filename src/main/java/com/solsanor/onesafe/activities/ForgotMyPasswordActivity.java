package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.persistence.PersistenceManager;

/**
 * Shown from the unlock screen when the password is forgotten and no secret questions were
 * defined: the safe can't be opened any more. The only way on is to erase it, after a
 * confirmation: the password, the keys and the default store are removed and the unlock screen
 * then starts the first-run setup again.
 */
public class ForgotMyPasswordActivity extends LBActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.forgot_my_password_layout );
        setSupportActionBar( (Toolbar) findViewById( R.id.toolbar ) );
        setupActionBar( R.string.forgot_your_password, true, 0 );

        findViewById( R.id.button ).setOnClickListener( v -> confirmReset() );
    }

    private void confirmReset()
    {
        setCurrentAlterDialog( new MaterialDialog.Builder( this )
                .title( R.string.reset_all_onesafe_content )
                .content( R.string.warning_if_you_continue_all_your_data_will_be_erased_youll_be_able_to_set_up_a_new_password_and_your )
                .positiveText( R.string.reset )
                .negativeText( R.string.cancel )
                .onPositive( new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which )
                    {
                        resetOneSafe();
                    }
                } )
                .show() );
    }

    /**
     * Erases the safe and goes back to the unlock screen, which finds no password and starts the
     * first-run setup.
     */
    private void resetOneSafe()
    {
        PersistenceManager.getDefaultInstance().dropDatabase();
        DefaultPasswordManager.getInstance().reset();

        Intent intent = new Intent( this, MainActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );
        finish();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if ( item.getItemId() == android.R.id.home )
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public String getActionBarText() {
        return "";
    }
}
