/*
 * Both tests first complete a setup run and log out, then use the door's reset menu item. Which
 * path it opens depends on whether secret questions were stored. With questions, a reset dialog
 * asks them one by one and a reset workflow then takes a new password, which may be of another
 * type. Without them, a separate screen offers only erasing, after which no password is set and
 * the launcher screen comes back.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.ResetPasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A forgotten password is reset through the two secret questions and a new password is set;
 * without secret questions the only way on is to erase the safe.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void secretQuestionsLeadToANewPassword() {
        follow(firstRun(PasswordType.LongPasswordController, "blue horse battery",
                "First pet?", "Rex", "Home town?", "Lyon"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(null);
        shadowOf(main).clickMenuItem(R.id.menu_password_reset);
        // The reset dialog is shown as a fragment tagged "modal", so the looper is idled until
        // that transaction has run before looking it up.
        idle(500);
        ResetPasswordDialog dialog = (ResetPasswordDialog) main.getFragmentManager().findFragmentByTag("modal");
        answer(dialog, "Rex");
        // the second question opens with an empty answer, which can't be sent
        assertFalse(((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).isEnabled());
        answer(dialog, "Lyon");
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await("questions answered", () -> shadowOf(main).peekNextStartedActivity() != null);

        ResetPasswordWorkflowActivity reset = follow(main, ResetPasswordWorkflowActivity.class);
        // The new password is a PIN although the old one was a long password; the unlock below
        // uses the PIN type to check that the change took hold.
        setPassword(reset, PasswordType.FourDigitController, "4321");
        next(reset);
        follow(reset, ItemListMainActivity.class);

        OneSafe.INSTANCE.logout();
        MainActivity again = launch(null);
        unlockWith(again, PasswordType.FourDigitController, "4321");
        follow(again, ItemListMainActivity.class);
    }

    @Test
    public void withoutSecretQuestionsTheSafeIsErased() {
        follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
        OneSafe.INSTANCE.logout();

        MainActivity main = launch(null);
        shadowOf(main).clickMenuItem(R.id.menu_password_reset);
        // With no secret questions the same menu item opens a separate screen instead of the
        // dialog.
        ForgotMyPasswordActivity forgot = follow(main, ForgotMyPasswordActivity.class);
        tap(forgot, R.id.button);
        answerDialog(DialogAction.POSITIVE);
        assertFalse(DefaultPasswordManager.getInstance().isPasswordSet());
        follow(forgot, MainActivity.class);
    }

    /** Types an answer in the reset dialog and goes on. */
    private static void answer(ResetPasswordDialog dialog, String text) {
        Dialog shown = dialog.getDialog();
        ((ClearableEditText) shown.findViewById(R.id.userInput)).getEditText().setText(text);
        ((MaterialDialog) shown).getActionButton(DialogAction.POSITIVE).performClick();
        // The negative button turning enabled is taken as the sign that the dialog has moved on;
        // the dialog must still be showing afterwards.
        await("next question", () -> ((MaterialDialog) shown).getActionButton(DialogAction.NEGATIVE).isEnabled());
        assertTrue(shown.isShowing());
    }
}
