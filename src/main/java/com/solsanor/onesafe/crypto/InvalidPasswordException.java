/*
 * Signals a wrong or empty password or security answer; DefaultPasswordManager counts it against
 * the attempt counters.
 */
package com.solsanor.onesafe.crypto;

/**
 * The four constructors pass their arguments straight to the matching CryptoException
 * constructors.
 */
public class InvalidPasswordException extends CryptoException {

	private static final long serialVersionUID = -6000865399907178070L;

	public InvalidPasswordException() {
		super();
	}

	public InvalidPasswordException(final String message) {
		super(message);
	}

	public InvalidPasswordException(final Throwable cause) {
		super(cause);
	}

	public InvalidPasswordException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
