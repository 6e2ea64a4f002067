package com.solsanor.onesafe.crypto;

import com.solsanor.onesafe.core.settings.ApplicationPreferences;

/**
 * Exception thrown an invalid password has been supplied more times then the threshold
 */
public class LoginAttemptsExceeded extends InvalidPasswordException {
	private static final long serialVersionUID = -5588242985230253161L;
	private static final String MESSAGE = "Login Attempts Exceeded: " + ApplicationPreferences.getTentativeLoginAttempts();

	/**
	 * Default constructor
	 */
	public LoginAttemptsExceeded() {
		super(MESSAGE);
	}

    /**
     * Preferred constructor identifying previous exception
     * @param cause previous exception, if any
     */
	public LoginAttemptsExceeded(Throwable cause) {
		super(MESSAGE, cause);
	}
	
}
