/*
 * Calls the DefaultPasswordManager singleton directly, without any screen. Each test sets a
 * password, in two tests followed by unload, and then makes wrong tries. The first two wrong tries
 * throw an InvalidPasswordException that is not a LoginAttemptsExceeded. The third throws
 * LoginAttemptsExceeded, and after that even the right value is refused. The same rule is checked
 * for the master password and for the first secret answer.
 */
package com.solsanor.onesafe.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the master password rests on: lock-out after the allowed wrong tries, recovery
 * through the two secret questions, which lock out after as many wrong answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultPasswordManagerTest {

    @Test
    public void thirdWrongPasswordLocksOutEvenTheRightOne() throws Exception {
        PasswordManager passwords = DefaultPasswordManager.getInstance();
        passwords.setPassword(PasswordType.FourDigitController, "1234");
        passwords.unload();
        // Two rounds: the wrong tries allowed before the one that locks.
        for (int i = 0; i < 2; i++) {
            try {
                passwords.authenticate("9999");
                fail();
            } catch (InvalidPasswordException expected) {
                assertTrue(!(expected instanceof LoginAttemptsExceeded));
            }
        }
        try {
            passwords.authenticate("9999");
            fail();
        } catch (LoginAttemptsExceeded expected) {
            // After the third wrong try no tries remain.
            assertEquals(0, passwords.getTentativeRemain());
        }
        try {
            // The correct code is refused with the same exception, so being locked out is checked
            // before the password is accepted.
            passwords.authenticate("1234");
            fail("locked out, yet accepted");
        } catch (LoginAttemptsExceeded expected) {
            // waits for the 15 s block to end
        }
    }

    @Test
    public void secretAnswersRecoverThePassword() throws Exception {
        PasswordManager passwords = DefaultPasswordManager.getInstance();
        // The arguments are the password, then each question followed by its answer; giving both
        // pairs makes the password retrievable.
        passwords.setPassword(PasswordType.LongPasswordController, "long secret", "First pet?", "Rex",
                "Born in?", "Lyon");
        assertTrue(passwords.isPasswordRetrievable());
        assertEquals("First pet?", passwords.getQuestion1());
        // getQuestion2 takes the answer to the first question and gives the second question;
        // recoverPassword takes the second answer and gives back the master password.
        assertEquals("Born in?", passwords.getQuestion2("Rex"));
        assertEquals("long secret", passwords.recoverPassword("Lyon"));
        try {
            // A wrong second answer throws InvalidPasswordException instead of returning a
            // password.
            passwords.recoverPassword("Paris");
            fail("wrong answer recovered the password");
        } catch (InvalidPasswordException expected) {
            // refused
        }
    }

    @Test
    public void thirdWrongAnswerLocksOutEvenTheRightOne() throws Exception {
        PasswordManager passwords = DefaultPasswordManager.getInstance();
        passwords.setPassword(PasswordType.LongPasswordController, "long secret", "First pet?", "Rex",
                "Born in?", "Lyon");
        passwords.unload();
        try {
            for (int i = 0; i < 2; i++) {
                try {
                    // Max is a wrong answer to the first question, so it counts against the tries
                    // like a wrong password.
                    passwords.getQuestion2("Max");
                    fail();
                } catch (InvalidPasswordException expected) {
                    assertTrue(!(expected instanceof LoginAttemptsExceeded));
                }
            }
            try {
                passwords.getQuestion2("Max");
                fail();
            } catch (LoginAttemptsExceeded expected) {
                // the third wrong answer locks out
            }
            try {
                // The right first answer is also refused while the lock-out lasts.
                passwords.getQuestion2("Rex");
                fail("locked out, yet answered");
            } catch (LoginAttemptsExceeded expected) {
                // waits for the 15 s block to end
            }
        } finally {
            // In finally, unload runs whether the checks above pass or fail.
            passwords.unload();
        }
    }
}
