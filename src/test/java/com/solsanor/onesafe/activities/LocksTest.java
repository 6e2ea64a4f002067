/*
 * Tests two lock paths on a real first-run setup. Each test creates a four-digit passcode, logs
 * out, sets a timeout preference, and unlocks again through the main screen. The first test
 * advances the clock across the auto-lock time. The second moves both screens to the background by
 * pausing and stopping their controllers, then waits for the lock and for the clipboard to be
 * cleared.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.AutoLockTimeout;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.core.settings.ClipboardClearTimeout;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * An idle session locks after the auto-lock time; sending the app to the background locks it
 * and clears what it copied to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class LocksTest {

    /** The next test's app must be able to go to the background. */
    @After
    public void closeTheScreens() {
        closeScreens();
    }

    @Test
    public void anIdleSessionLocksAfterTheAutoLockTime() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();
        // The preference is set while logged out, before the unlock that starts the session being
        // timed.
        ApplicationPreferences.setAutoLockTimeout(AutoLockTimeout.THRITY_SECONDS);

        MainActivity main = launch(null);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        assertTrue(DefaultPasswordManager.getInstance().isAuthenticated());
        // 25 seconds is within the thirty-second timeout, so the session still holds; 6 more make
        // 31 and cross it.
        idle(25_000);
        assertTrue(DefaultPasswordManager.getInstance().isAuthenticated());
        idle(6_000);
        assertFalse(DefaultPasswordManager.getInstance().isAuthenticated());
    }

    @Test
    public void theBackgroundLocksTheSessionAndClearsTheClipboard() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();
        ApplicationPreferences.setBackgroundTimeout(BackgroundLockTimeout.IMMEDIATELY);
        ApplicationPreferences.setClipboardClearTimeout(ClipboardClearTimeout.IMMEDIATE);

        ActivityController<MainActivity> main = launchScreen(null);
        unlockWith(main.get(), PasswordType.FourDigitController, "2580");
        // The unlocked main screen starts the home screen; Robolectric only records that intent,
        // so the test starts the home controller from it.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<ItemListMainActivity> home = start(ItemListMainActivity.class, next);
        // Main is stopped before the secret is copied and home only after, so the move to the
        // background follows the copy.
        main.pause().stop();
        ClipboardManager clipboard = OneSafe.getAppContext().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("OneSafe", "my secret"));

        home.pause().stop();
        await("locked in the background", () -> !DefaultPasswordManager.getInstance().isAuthenticated());
        // contentEquals compares the text of the first clip item, so the check is that the secret
        // is gone, not that the clipboard is empty.
        await("clipboard cleared", () -> !"my secret".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }
}
