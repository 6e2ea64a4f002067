package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.settings.AboutActivity;
import com.solsanor.onesafe.settings.CreditActivity;
import com.solsanor.onesafe.ui.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * After unlock the settings tab of the home screen changes the tint colour (the home screen
 * comes back in it) and opens about and, from there, the credits; without the newer app it offers
 * no migration.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /** Taps the row of the list dialog on screen whose title reads text. */
    static void pickInDialog(String text) {
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                row.findViewById(R.id.main_layout).performClick();
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** From the start: first run, then the home screen it opens. */
    static ActivityController<ItemListMainActivity> home() {
        Intent next = shadowOf(firstRun(PasswordType.FourDigitController, "2580")).getNextStartedActivity();
        ActivityController<ItemListMainActivity> home = Robolectric.buildActivity(ItemListMainActivity.class, next).setup();
        idle(500);
        return home;
    }

    /** Taps the settings tab of the home screen. */
    static void openSettingsTab(ItemListMainActivity home) {
        ((BottomBar) home.findViewById(R.id.bottom_bar)).getTabAtPosition(3).performClick();
        idle(500);
    }

    @Test
    public void theTintColourAppliesAndAboutLeadsToTheCredits() {
        ActivityController<ItemListMainActivity> home = home();
        openSettingsTab(home.get());
        // the toolbar shows its title once
        assertEquals(1, shown(home.get().findViewById(R.id.toolbar), home.get().getString(R.string.setting)));
        // the newer app is not installed: no migration entry
        assertEquals(View.GONE, home.get().findViewById(R.id.migration_layout).getVisibility());

        tap(home.get(), R.id.tint_color_layout);
        pickInDialog("Green");
        idle(1000);
        int green = ContextCompat.getColor(home.get(), R.color.tintGreen);
        assertEquals(green, ((ColorDrawable) home.get().findViewById(R.id.toolbar).getBackground()).getColor());

        openSettingsTab(home.get());
        assertEquals("Green", ((TextView) home.get().findViewById(R.id.color_name)).getText().toString());

        tap(home.get(), R.id.about_onesafe_layout);
        AboutActivity about = follow(home.get(), AboutActivity.class);
        assertEquals("Version 4.5.6 (234)", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
        tap(about, R.id.credits_layout);
        CreditActivity credits = follow(about, CreditActivity.class);
        assertNotNull(credits.findViewById(R.id.solsanor_logo));
        assertEquals("Credits", credits.getSupportActionBar().getTitle().toString());

        // About's links and Rate open web addresses; the bug report states About's version
        for (int link : new int[] {R.id.facebook_layout, R.id.newsletter_layout, R.id.website_layout}) {
            tap(about, link);
            assertWebAddress(shadowOf(about).getNextStartedActivity());
        }
        tap(home.get(), R.id.rate_layout);
        assertWebAddress(shadowOf(home.get()).getNextStartedActivity());
        tap(home.get(), R.id.report_bug_layout);
        Intent report = shadowOf(home.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(report.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("oneSafe Android 4.5.6 234"));
    }

    private static void assertWebAddress(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), "https".equals(intent.getData().getScheme()) && intent.getData().getHost().contains("."));
    }

    /** The views under the given one that show the text. */
    static int shown(View view, String text) {
        int count = view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shown(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }
}
