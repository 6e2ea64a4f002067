package com.solsanor.onesafe.crypto;

import com.solsanor.onesafe.core.settings.PasswordReminderInterval;

/**
 * Thrown by a successful authentication when the password is older than the reminder interval
 * the user chose: the password is right but should be changed.
 */
public class PasswordExpiredException extends CryptoException {

	private static final long serialVersionUID = 2480190385623451671L;

	public PasswordExpiredException(PasswordReminderInterval interval) {
		super("Password older than the reminder interval " + interval);
	}
}
