/*
 * Shows the about screen. It sets the theme before inflating the layout, fills in a version line
 * and wires four rows: three open a web address from string resources in an outside viewer, and
 * one opens the credits screen. The "Intent.Unlock" boolean extra this screen received is passed
 * on to the credits screen. On back, that same flag decides whether the slide-out animation runs.
 */
package com.solsanor.onesafe.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.ThemeUtils;

public class AboutActivity extends LBActivity {

    /**
     * Copies the caller's "Intent.Unlock" flag (false when absent) onto the credits intent, so
     * both screens see the same value. It then slides the new screen in from the right.
     */
    private final View.OnClickListener creditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Intent intent = new Intent(AboutActivity.this, CreditActivity.class);
            intent.putExtra("Intent.Unlock", getIntent().getBooleanExtra("Intent.Unlock", false));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    // -------------------------------------------------------------------------
    // Auto Called
    // -------------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, because the views
        // inflated afterwards take their styling from it.
        ThemeUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_onesafe);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindViews();
}

    // -------------------------------------------------------------------------
    // Binding
    // -------------------------------------------------------------------------
    private void bindViews() {
        final TextView versionInfo = findViewById(R.id.version_info);
        // Fills the placeholders of the version string with a fixed version name and a build
        // number passed as text.
        versionInfo.setText(getString(R.string.version_info_feedback, "4.5.6", String.valueOf(234)));

        // Each row gets its own listener, which holds the URL resource and a label used only in
        // the log line when no app can open the link.
        findViewById(R.id.facebook_layout).setOnClickListener(new ActionClickListener(R.string.urlFBOneSafe, "Facebook"));
        findViewById(R.id.newsletter_layout).setOnClickListener(new ActionClickListener(R.string.urlNewsLetter, "MarketPlace"));
        findViewById(R.id.website_layout).setOnClickListener(new ActionClickListener(R.string.urlOneSafeApps, "oneSafe Apps URL"));

        findViewById(R.id.credits_layout).setOnClickListener(creditClickListener);
    }

    /**
     * Opens a URL stored as a string resource in whatever app handles ACTION_VIEW. NO_HISTORY
     * keeps that app out of the back stack once the user leaves it, and NEW_DOCUMENT opens it as
     * its own task.
     */
    private final class ActionClickListener implements View.OnClickListener {

        private final int   uriResId;
        private final String exceptionName;

        public ActionClickListener(final int uriResId, final String exceptionName) {
            this.uriResId = uriResId;
            this.exceptionName = exceptionName;
        }

        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(uriResId))).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            try {
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                OSLog.v(LOG_TAG, this.exceptionName + " not found exception...");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed, so it finishes with the same
        // transition as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide runs only when the screen was not opened with the unlock flag. With
        // the flag set, the default transition is kept.
        if (!getIntent().getBooleanExtra("Intent.Unlock", false)) {
            overridePendingTransition(R.anim.workflow_slide_in_left,
                    R.anim.workflow_slide_out_right);
        }
    }
}
