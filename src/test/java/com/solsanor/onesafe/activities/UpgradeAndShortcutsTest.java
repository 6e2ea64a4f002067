/*
 * Replays two startup paths that must still pass through unlocking. The first test rewrites the
 * stored version name and version code in the default shared preferences so the data looks older.
 * It then unlocks and expects the upgrade workflow instead of the item list. The second test takes
 * the search intent from the dynamic shortcuts registered after the first run. It launches
 * MainActivity with that intent after logout and checks that the shortcut flag reaches the home
 * screen.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.preference.PreferenceManager;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.crypto.PasswordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Data of an older version leads through the upgrade workflow after unlocking. The app
 * shortcuts the home screen registers open their target after unlocking.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndShortcutsTest {

    @Test
    public void olderVersionDataRunsTheUpgradeWorkflow() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();
        // commit writes synchronously, so both values are stored before the next launch.
        PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).edit()
                .putString("com.solsanor.onesafe.preferences.application-version", "3.2.1")
                .putInt("com.solsanor.onesafe.preferences.application-version-code", 9).commit();

        MainActivity main = launch(null);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        // After unlocking, follow is told to expect the upgrade workflow rather than the item
        // list; a single next call then leads on to the item list.
        UpgradeWorkflowActivity upgrade = follow(main, UpgradeWorkflowActivity.class);
        next(upgrade);
        follow(upgrade, ItemListMainActivity.class);
    }

    @Test
    public void theSearchShortcutOpensTheHomeScreenSearching() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        Intent search = null;
        // The loop keeps the dynamic shortcut whose shortcut_intent_key extra is shortcut_search.
        // If none matches, search stays null and the launch below is a plain start.
        for (ShortcutInfo shortcut : OneSafe.getAppContext().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if ("shortcut_search".equals(shortcut.getIntent().getStringExtra("shortcut_intent_key"))) {
                search = shortcut.getIntent();
            }
        }
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(search);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        // The activity that MainActivity starts after unlocking carries intent.from.shortcut set
        // to true; the default false would make this fail when the extra is missing.
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra("intent.from.shortcut", false));
        ItemListMainActivity home = follow(main, ItemListMainActivity.class);
        // the home screen opened its search for it, which uses the flag up
        assertFalse(home.getIntent().getBooleanExtra("intent.from.shortcut", true));
    }
}
