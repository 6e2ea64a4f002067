/*
 * Shows the credits screen with a themed toolbar titled from resources. Tapping the logo opens an
 * external web page in a separate task that leaves no history. Leaving the screen plays a slide
 * back to the left.
 */
package com.solsanor.onesafe.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.utils.ThemeUtils;

public class CreditActivity extends LBActivity {

    // -------------------------------------------------------------------------
    // Called Method
    // -------------------------------------------------------------------------
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the layout inflated next picks it up.
        ThemeUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.credits);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.solsanor_logo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Uses the same flags as the about screen's links: the viewer stays out of
					// this app's back stack and opens in its own task. If nothing can open the
					// link, the tap does nothing.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.vendor.example")).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
							Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
				} catch (ActivityNotFoundException ignored) {
					// No app available to open the link
				}
			}
		});
	}

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Unlike the about screen, this reverse slide always runs, whatever extras the screen was
		// started with.
		overridePendingTransition(R.anim.workflow_slide_in_left,
				R.anim.workflow_slide_out_right);
	}
}
