/*
 * Thrown for key manager failures; DefaultPasswordManager.authenticate logs it and rethrows it
 * wrapped in InvalidPasswordException without using an attempt.
 */
package com.solsanor.onesafe.crypto;

/**
 * The constructors mirror CryptoException's message and cause forms.
 */
public class KeyManagerException extends CryptoException {

	private static final long serialVersionUID = -270333950803551454L;

	public KeyManagerException() {
		super();
	}

	public KeyManagerException(final String message) {
		super(message);
	}

	public KeyManagerException(final Throwable cause) {
		super(cause);
	}

	public KeyManagerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
