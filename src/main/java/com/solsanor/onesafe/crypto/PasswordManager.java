package com.solsanor.onesafe.crypto;

import java.io.Serializable;

/**
 * A holder of a password: the master password ({@link DefaultPasswordManager}) or a category's own
 * passcode. Sets it (optionally with two secret questions that allow recovering it), checks it,
 * and tells whether it is set, expired or recoverable. Passed to the workflow activities as an
 * intent extra, hence {@link Serializable}.
 */
public interface PasswordManager extends Serializable {

	/**
	 * @return the type of the current password, {@link PasswordType#Unknown} when none is known
	 */
	PasswordType getPasswordType();

	/**
	 * Sets the password without secret questions.
	 */
	void setPassword(PasswordType passwordType, String password) throws CryptoException;

	/**
	 * Sets the password with two secret questions and their answers.
	 */
	void setPassword(PasswordType passwordType, String password, String question1, String answer1,
			String question2, String answer2) throws CryptoException;

	/**
	 * @return the first secret question (stored in clear)
	 */
	String getQuestion1() throws CryptoException;

	/**
	 * @param answer1 the answer to the first question
	 * @return the second question, readable only with the right first answer
	 */
	String getQuestion2(String answer1) throws CryptoException;

	/**
	 * @param answer2 the answer to the second question
	 * @return the password, readable only with the right second answer
	 */
	String recoverPassword(String answer2) throws CryptoException;

	/**
	 * Checks the password, including its expiry.
	 */
	void authenticate(String password) throws InvalidPasswordException, PasswordExpiredException;

	/**
	 * Checks the password; its expiry only when {@code shouldCheckPassword}.
	 */
	void authenticate(String password, boolean shouldCheckPassword) throws InvalidPasswordException,
			PasswordExpiredException;

	boolean isPasswordSet();

	boolean isPasswordExpired();

	/**
	 * @return true when secret questions were defined, so the password can be recovered
	 */
	boolean isPasswordRetrievable();

	boolean isAuthenticated();

	/**
	 * @return how many wrong tries are left before the lock-out
	 */
	int getTentativeRemain();

	/**
	 * Forgets what was loaded by a successful authentication.
	 */
	void unload();

	/**
	 * Removes the password and everything stored with it.
	 */
	void reset();
}
