/*
 * A setup step makes the device look ready for fingerprint unlock: key store providers, the
 * fingerprint permission, a secure keyguard and available biometrics. The test then creates a PIN
 * safe that accepts the fingerprint offer, logs out and relaunches. It reports a successful
 * authentication straight to the unlock screen's helper and expects the home screen to follow.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricManager;
import android.view.View;

import androidx.biometric.BiometricPrompt;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.fingerprint.BiometricUiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * On a device with an enrolled fingerprint (and no Samsung Pass), the setup offers fingerprint
 * unlock; the unlock screen then shows the fingerprint button and a recognised finger opens the
 * safe with the password kept in the key store.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    @Before
    public void aDeviceWithAFingerprint() {
        // Must run before the setup generates the key that guards the password, and it empties any
        // keys left by another test.
        DeviceKeyStore.install();
        shadowOf(OneSafe.INSTANCE).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The device is made to report a secure lock screen and biometrics that can authenticate.
        shadowOf(OneSafe.getAppContext().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowBiometricManager biometrics = Shadow.extract(OneSafe.getAppContext().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
    }

    @Test
    public void aRecognisedFingerUnlocks() throws Exception {
        InitPasswordWorkflowActivity setup = follow(launch(null), InitPasswordWorkflowActivity.class);
        next(setup);
        chooseType(setup, PIN);
        // The PIN is entered twice, once to choose it and once to confirm it.
        enter(setup, PasswordType.FourDigitController, "2580");
        enter(setup, PasswordType.FourDigitController, "2580");
        answerDialog(DialogAction.POSITIVE); // use the fingerprint
        answerDialog(DialogAction.NEGATIVE); // no secret questions
        next(setup);
        follow(setup, ItemListMainActivity.class);
        // The "finger" preference being true records that the fingerprint offer was accepted.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).getBoolean("finger", false));
        // Logging out makes the next launch show the unlock screen with the fingerprint button.
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fingerprint).getVisibility());
        fingerRecognised(main);
        await("unlocked by the finger", () -> shadowOf(main).peekNextStartedActivity() != null);
        follow(main, ItemListMainActivity.class);
    }

    /** The biometric prompt reports a recognised finger to the screen's helper. */
    private static void fingerRecognised(MainActivity main) throws Exception {
        // The helper is a private field, so reflection is needed to reach the callback the prompt
        // would call.
        Field helperField = MainActivity.class.getDeclaredField("mBiometricUiHelper");
        helperField.setAccessible(true);
        // AuthenticationResult has no public constructor. The (CryptoObject, int) one is opened
        // and called with a null crypto object and 2.
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((BiometricUiHelper) helperField.get(main)).onAuthenticationSucceeded(result.newInstance(null, 2));
        idle(500);
    }
}
