/*
 * Drives the startup screens through the StartupDriver helpers. Each test first finishes a first
 * run with a chosen password type and follows it to the item list. It then logs out through
 * OneSafe.INSTANCE, so a new MainActivity launch has to unlock. The first test enters wrong
 * four-digit codes. The second enters the right long password.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.FourDigitPasswordView;
import com.solsanor.onesafe.passwords.TooMuchTriesWaitPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the unlock screen a wrong password is refused, and too many wrong tries put up the
 * waiting view, also when the app is started again meanwhile. The right password keeps the key
 * derivation's iteration count.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Test
    public void wrongPasswordsAreRefusedUntilTheWaitingView() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(null);
        unlockWith(main, PasswordType.FourDigitController, "1111");
        // peekNextStartedActivity gives null when nothing was started, so a refused code leaves
        // the user on the unlock screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(DefaultPasswordManager.getInstance().isAuthenticated());
        assertTrue(doorView(main) instanceof FourDigitPasswordView);

        // With the first wrong code these make three wrong tries, which switch the door view to
        // the waiting view and store a lock time in the future.
        unlockWith(main, PasswordType.FourDigitController, "1112");
        unlockWith(main, PasswordType.FourDigitController, "1113");
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertTrue(doorView(main) instanceof TooMuchTriesWaitPasswordView);
        assertTrue(ApplicationPreferences.getLoginAttemptsExceededLockTime() > System.currentTimeMillis());

        // A fresh launch with no intent still shows the waiting view, so the lock outlives the
        // activity that set it.
        assertTrue(doorView(launch(null)) instanceof TooMuchTriesWaitPasswordView);
    }

    @Test
    public void unlockingKeepsTheKeyDerivationStrength() {
        follow(firstRun(PasswordType.LongPasswordController, "blue horse battery"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(null);
        unlockWith(main, PasswordType.LongPasswordController, "blue horse battery");
        follow(main, ItemListMainActivity.class);
        // Read back after a successful unlock and the move to the item list, the stored iteration
        // count is expected to still be 10000.
        assertEquals(10000, ApplicationPreferences.getIterationCount());
    }
}
