package com.solsanor.onesafe.crypto;

/**
 * The kinds of secret a {@link PasswordManager} can be set with: the master password's input
 * modes (long password, 4-digit PIN, pattern, TriPin, wheel) and the two answers of the secret
 * questions. The constant names are what gets stored (preferences, category rows, backups).
 */
public enum PasswordType {
	Unknown,
	LongPasswordController,
	FourDigitController,
	PatternLockController,
	TriPinViewController,
	WheelController,
	answerQuestion1,
	answerQuestion2;

	/**
	 * Finds the type stored under the given text.
	 *
	 * @param translation the stored text (a constant name), may be null
	 * @return the type, or null when {@code translation} is null
	 * @throws IllegalArgumentException when the text names no type
	 */
	public static PasswordType findByTranslation(String translation) {
		if (translation == null) {
			return null;
		}
		return PasswordType.valueOf(translation.trim());
	}
}
