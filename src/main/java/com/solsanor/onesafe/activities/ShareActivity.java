/*
 * Confirms content shared from another app before handing it to the main screen. On creation it
 * loads a "skip" flag from the "share_pref" preferences into the checkbox. When that flag is set,
 * the activity forwards at once without waiting for input. Forwarding stores the launching intent
 * on the OneSafe application object, starts MainActivity and finishes, so the main screen must
 * read the share from the application rather than from its own intent. Confirming with the box
 * ticked writes the flag, so later shares skip this prompt.
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;

/**
 * When the user uses the share intent button of an other application
 * to share content in the OneSafe, this activity is called and displays
 * a pop up to confirm the share.
 */
public class ShareActivity extends AppCompatActivity {


    public void onCreate(Bundle instanceSaveState) {

        super.onCreate(instanceSaveState);
        // A link of received shared items (onesafe://sharing/import?objectId=…): the home screen
        // downloads them after unlock.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            ((OneSafe) getApplication()).setDecryptShare(getIntent().getDataString());
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.share_confirm);
        this.setTitle(getString(R.string.secured_sharing));

        // Captured as final so the confirm listener forwards the same intent this activity was
        // launched with.
        final Intent intent = this.getIntent();

        final CheckBox checkBox = findViewById(R.id.checkBox);
        SharedPreferences settings = getSharedPreferences("share_pref", 0);
        final SharedPreferences.Editor editor = settings.edit();
        // The null checks cover a layout without the checkbox; then the flag is never read and the
        // prompt always shows.
        if(settings.getBoolean("skip", false) && checkBox != null) {
            checkBox.setChecked(true);
        }else if(checkBox != null){
            checkBox.setChecked(false);
        }
        Button bConfirm = findViewById(R.id.confirm);
        if(bConfirm != null) {
            bConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is only ever written as true here; nothing in this activity clears
                    // a stored value.
                    if (checkBox != null && checkBox.isChecked()) {
                        editor.putBoolean("skip", true);
                        editor.apply();
                    }
                    ((OneSafe) getApplication()).setIntentShare(intent);
                    Intent myIntent = new Intent(ShareActivity.this, MainActivity.class);
                    ShareActivity.this.startActivity(myIntent);
                    ShareActivity.this.finish();
                }
            });
        }
        Button bCancel = findViewById(R.id.cancel);
        if(bCancel != null) {
            bCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareActivity.this.finish();
                }
            });
        }
        // Runs after the listeners are wired, so with a stored skip flag the screen forwards
        // immediately, exactly as if confirm had been pressed.
        if(checkBox != null && checkBox.isChecked()){
            ((OneSafe) getApplication()).setIntentShare(intent);
            Intent myIntent = new Intent(this, MainActivity.class);
            startActivity(myIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
                this.finish();
                return true;
        } else if (itemId == R.id.menu_ok) {
                // The menu action repeats the confirm button's path, reading the checkbox and the
                // intent afresh instead of using the ones captured in onCreate.
                CheckBox checkBox = findViewById(R.id.checkBox);
                SharedPreferences settings = getSharedPreferences("share_pref", 0);
                SharedPreferences.Editor editor = settings.edit();
                if (checkBox != null && checkBox.isChecked()) {
                    editor.putBoolean("skip", true);
                    editor.apply();
                }
                Intent intent = this.getIntent();
                ((OneSafe) this.getApplication()).setIntentShare(intent);
                Intent myIntent = new Intent(this, MainActivity.class);
                startActivity(myIntent);
                this.finish();
                return true;
        } else {
                // Unhandled items are still reported as consumed.
                return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater();
        this.setTitle(getString(R.string.secured_sharing));
        return true;
    }
}
