package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.crypto.PasswordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The newer app's migration request is answered after unlock only when that app is installed
 * and signed as expected; without it no migration dialog shows and the request is used up.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationOfferTest {

    @Test
    public void withoutTheVerifiedNewAppUnlockOffersNoMigration() throws Exception {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(new Intent("com.solsanor.onesafe.MIGRATION"));
        enter(main, PasswordType.FourDigitController, "2580");
        // the check runs on a worker thread and posts the dialog back to the main looper
        for (int i = 0; i < 20; i++) {
            idle(200);
            Thread.sleep(50);
        }
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MigrationDialog"));
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(Intent.ACTION_MAIN, main.getIntent().getAction());
    }
}
