/*
 * Each test drives the real startup screens through the shared startup helpers. A setup run stores
 * a password, and a logout returns the app to the locked state. A fresh launch must then show the
 * door that matches the stored password type and open with the same password. The password manager
 * singleton is checked directly for whether a password is set and whether it can be recovered.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.FourDigitPasswordView;
import com.solsanor.onesafe.passwords.LongPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first start finds no password and runs the setup (welcome, type, password twice, secret
 * questions); the stored password then opens the safe from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstRunStoresAPinThatUnlocks() {
        Activity setup = firstRun(PasswordType.FourDigitController, "2580");
        follow(setup, ItemListMainActivity.class);
        assertTrue(DefaultPasswordManager.getInstance().isPasswordSet());
        // A PIN set without secret questions leaves nothing to recover it from, so retrieval is
        // off; the long-password test below expects the opposite.
        assertFalse(DefaultPasswordManager.getInstance().isPasswordRetrievable());

        // Logging out first means the next launch has to go through the door instead of landing on
        // the open safe.
        OneSafe.INSTANCE.logout();
        MainActivity main = launch(null);
        assertTrue(doorView(main) instanceof FourDigitPasswordView);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        follow(main, ItemListMainActivity.class);
    }

    @Test
    public void decliningTheSecretQuestionsShowsTheLastStepAlone() {
        InitPasswordWorkflowActivity setup = follow(launch(null), InitPasswordWorkflowActivity.class);
        next(setup);
        setPassword(setup, PasswordType.FourDigitController, "2580");
        // After the welcome step and a PIN, the step container holds exactly one view, so no
        // further step is stacked beside it.
        assertEquals(1, ((ViewGroup) setup.findViewById(R.id.stepContainer)).getChildCount());
    }

    @Test
    public void firstRunStoresALongPasswordWithSecretQuestions() {
        Activity setup = firstRun(PasswordType.LongPasswordController, "blue horse battery",
                "First pet?", "Rex", "Home town?", "Lyon");
        follow(setup, ItemListMainActivity.class);
        assertTrue(DefaultPasswordManager.getInstance().isPasswordRetrievable());

        OneSafe.INSTANCE.logout();
        MainActivity main = launch(null);
        assertTrue(doorView(main) instanceof LongPasswordView);
        unlockWith(main, PasswordType.LongPasswordController, "blue horse battery");
        follow(main, ItemListMainActivity.class);
    }
}
