/*
 * Checks the auto-lock delay in the security options: a home screen reached through first run
 * opens them from its settings tab, the default delay shows, and 30 seconds is picked in the list
 * dialog. The main looper's virtual clock then runs past that delay, and the session must end and
 * ask for the unlock screen.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.settings.SecurityOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The auto-lock delay chosen in the security options shows as chosen and the idle session
 * locks after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityOptionsTest {

    @Test
    public void theChosenAutoLockDelayLocksTheIdleSession() {
        ItemListMainActivity home = SettingsTabTest.home().get();
        SettingsTabTest.openSettingsTab(home);
        tap(home, R.id.security_options_layout);
        SecurityOptionsActivity options = follow(home, SecurityOptionsActivity.class);
        assertEquals("5 minutes", ((TextView) options.findViewById(R.id.inactive_description)).getText().toString());

        tap(options, R.id.inactive_layout);
        SettingsTabTest.pickInDialog("30 seconds");
        assertEquals("30 seconds", ((TextView) options.findViewById(R.id.inactive_description)).getText().toString());

        // 25 seconds of virtual time stay under the chosen 30, so the session is still
        // authenticated.
        idle(25_000);
        assertTrue(DefaultPasswordManager.getInstance().isAuthenticated());
        // Six seconds more, 31 in all, pass the delay.
        idle(6_000);
        assertFalse(DefaultPasswordManager.getInstance().isAuthenticated());
        // On locking, the options screen asks for the launcher screen to start.
        assertEquals(MainActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }
}
