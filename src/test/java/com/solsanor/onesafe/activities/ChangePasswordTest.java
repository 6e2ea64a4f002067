/*
 * Drives the change-password workflow and the password reminder through the StartupDriver helpers
 * under Robolectric. Each test first creates a safe protected by a four-digit code and reaches the
 * home screen, so both rely on firstRun leaving an unlocked session. The first test offers a wrong
 * and then the right current code, sets a long password, logs out and unlocks with it. The second
 * backdates the stored reminder date, so that unlocking marks the password as expired on the
 * intent to the home screen.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.PasswordReminderInterval;
import com.solsanor.onesafe.crypto.PasswordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The master password is changed after the current one is given again; an expired password
 * is reported to the home screen after unlocking.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void theCurrentPasswordIsCheckedThenTheNewOneUnlocks() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);

        // the settings tab starts it with no extra
        ChangePasswordWorkflowActivity change = Robolectric.buildActivity(ChangePasswordWorkflowActivity.class,
                new Intent(OneSafe.getAppContext(), ChangePasswordWorkflowActivity.class)).setup().get();
        enter(change, PasswordType.FourDigitController, "1111");
        // refused on screen: the password view takes input again
        await("wrong current password refused", () -> DeviceKeyImportTest.passcodeView(change).isInputActive());
        // This lets a second of virtual time pass; the type picker must still be missing, which
        // shows the wrong code did not move the workflow forward.
        idle(1000);
        assertNull(change.findViewById(R.id.typeContainer));
        enter(change, PasswordType.FourDigitController, "2580");
        await("current password accepted", () -> change.findViewById(R.id.typeContainer) != null);
        setPassword(change, PasswordType.LongPasswordController, "green tea pot");
        next(change);
        assertTrue(change.isFinishing());

        // Logging out ends the session, so the next launch shows the unlock screen rather than
        // going home.
        OneSafe.INSTANCE.logout();
        MainActivity main = launch(null);
        unlockWith(main, PasswordType.LongPasswordController, "green tea pot");
        follow(main, ItemListMainActivity.class);
    }

    @Test
    public void anExpiredPasswordIsReportedAfterUnlocking() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        ApplicationPreferences.setPasswordReminderInterval(PasswordReminderInterval.EVERY_DAY);
        // commit writes synchronously, so the old date is stored before logout, and with a daily
        // reminder the next unlock reads it as overdue.
        OneSafe.getAppContext().getSharedPreferences("security-set", Context.MODE_PRIVATE).edit()
                .putString("password-reminder-mod-date", "2020-01-01T00:00:00").commit();
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(null);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        // peek reads the intent without removing it, so follow can still take it afterwards.
        Intent home = shadowOf(main).peekNextStartedActivity();
        assertTrue(home.getBooleanExtra("com.solsanor.onesafe.password-expired", false));
        follow(main, ItemListMainActivity.class);
    }
}
