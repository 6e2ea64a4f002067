/*
 * Builds a security report for one password from a PasswordSecurityCalculator fed with the intent
 * extras. The calculator is set up first, then its results drive everything shown: the activity
 * theme, the header, a masked password, three detail rows each tinted by one factor, and a list of
 * the other items sharing the password. The details are inflated by hand into a ViewGroup, while
 * the reused items go through a FastItemAdapter on a RecyclerView.
 */
package com.solsanor.onesafe.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.adapter.PasswordReusedFastItem;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.passwordsecurity.PasswordSecurityCalculator;
import com.solsanor.onesafe.core.passwordsecurity.PasswordSecurityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Security report of one password, opened from a password field of an item: its safety as a
 * whole (the screen takes the ThemeHigh/Medium/Low colours of it), then three rows (strength with
 * the time to crack it, age, reuse) each with a circle in the colour of its own factor, and the
 * other items that use the same password (PasswordReusedFastItem rows). Extras:
 * "PasswordSecurityPassword", "ItemId", "ModifiedDate" (ms) and the persistence context.
 */
public class PasswordSecurityActivity extends LBActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String password = getIntent().getStringExtra("PasswordSecurityPassword");
        // A null password becomes an empty string, and a missing ModifiedDate extra falls back to
        // the current time.
        PasswordSecurityCalculator calculator = new PasswordSecurityCalculator(getPersistenceManager(),
                getIntent().getStringExtra("ItemId"), password != null ? password : "",
                getIntent().getLongExtra("ModifiedDate", System.currentTimeMillis()));
        // Runs before any getter of the calculator is read, including the theme below.
        calculator.setup();

        // The theme must be set before setContentView so that the inflated views take its colours.
        setTheme(calculator.getSecurityTheme());
        setContentView(R.layout.activity_password_security);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.password_safety);
        }

        ((TextView) findViewById(R.id.title)).setText(calculator.getSecurityHeaderString(this));
        ((TextView) findViewById(R.id.password_textview)).setText(calculator.getMaskPassword());

        ViewGroup details = (ViewGroup) findViewById(R.id.details);
        // The description joins score and crack time, for example the score text, " - ", the
        // time-to-crack label, " : " and the time.
        addDetail(details, R.string.password_strength,
                calculator.getScoreString(this) + " - " + getString(R.string.time_to_crack) + " : " + calculator.getTimeToCrackString(this),
                calculator.getCircleColor(calculator.getComplexityFactor()));
        addDetail(details, R.string.password_age, calculator.getDateString(this), calculator.getCircleColor(calculator.getAgeFactor()));
        addDetail(details, R.string.password_duplication, calculator.getReUsedString(this),
                calculator.getCircleColor(calculator.getReUsedFactor()));

        List<PasswordReusedFastItem> rows = new ArrayList<>();
        PasswordSecurityModel.Item[] reUsedItems = calculator.getReUsedItems();
        // A null array leaves the list empty; any non-null array, even an empty one, adds a
        // divider titled with the reuse text, then one row per item.
        if (reUsedItems != null) {
            rows.add(new PasswordReusedFastItem().withType(PasswordReusedFastItem.ItemType.DIVIDER).withTitle(calculator.getReUsedString(this)));
            for (PasswordSecurityModel.Item item : reUsedItems) {
                rows.add(new PasswordReusedFastItem().withType(PasswordReusedFastItem.ItemType.ITEM).withTitle(item.getTitle())
                        .withUsername(item.getUsername()).withImage(item.getImage())
                        .withMasterProtected(item.isMasterProtected()));
            }
        }
        FastItemAdapter<PasswordReusedFastItem> adapter = new FastItemAdapter<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // set fills the adapter after it is attached, so the rows show at once.
        adapter.set(rows);
    }

    /**
     * Adds one row (item_password_security) to the details.
     *
     * @param colorRes the colour of the row's circle
     */
    private void addDetail(ViewGroup details, int titleId, String description, int colorRes) {
        // Inflated with details as parent but not attached, so its layout params fit details;
        // addView below attaches it.
        View row = getLayoutInflater().inflate(R.layout.item_password_security, details, false);
        ((TextView) row.findViewById(R.id.title)).setText(titleId);
        ((TextView) row.findViewById(R.id.description)).setText(description);
        ((ImageView) row.findViewById(R.id.circle)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, colorRes)));
        details.addView(row);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes the report, as nothing on it is edited.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
