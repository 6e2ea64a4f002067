package com.solsanor.onesafe.crypto;

/**
 * Thrown by a key manager asked to do what needs an authenticated user (e.g. re-wrapping the data
 * keys with a new password) while the keys are not loaded.
 */
public class AuthenticationException extends KeyManagerException {

	private static final long serialVersionUID = 6254331829125730943L;

	public AuthenticationException(String message) {
		super(message);
	}
}
