/*
 * Fills a character list with the minimum count from each enabled set, pads it to the length with
 * picks from the pooled enabled sets, then shuffles it, all with one SecureRandom. The setters
 * change the length and minimums read by each later generate call; none checks its value.
 */
package com.solsanor.onesafe.crypto;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generates random passphrases of a given length with at least a given number of upper-case,
 * lower-case, digit and special characters; a kind with a minimum of 0 is left out.
 */
public class PassphraseGenerator {

	private static final String UPPERCASE = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	/**
	 * Lower-case l is not in this set.
	 */
	private static final String LOWERCASE = "abcdefghijkmnopqrstuvwxyz";
	private static final String DIGITS = "0123456789";
	private static final String SPECIAL_CHARS = "!#$%&()*+,-./:;<=>?@[]_{}";

	private final SecureRandom random = new SecureRandom();

	private int length = 12;
	private int minUppercaseCount = 3;
	private int minLowercaseCount = 3;
	private int minDigitCount = 3;
	private int minSpecialCharCount = 3;

	/**
	 * @return a new passphrase of {@link #getLength()} characters (more if the minimums add up to more)
	 */
	public String generate() {
		List<Character> chars = new ArrayList<>();
		StringBuilder pool = new StringBuilder();
		add(chars, pool, UPPERCASE, minUppercaseCount);
		add(chars, pool, LOWERCASE, minLowercaseCount);
		add(chars, pool, DIGITS, minDigitCount);
		add(chars, pool, SPECIAL_CHARS, minSpecialCharCount);
		// With every minimum at 0 the pool would be empty and nextInt(0) would throw, so
		// lower-case letters fill the passphrase.
		if (pool.length() == 0) {
			pool.append(LOWERCASE);
		}
		// Example: length 12 with minimums 3, 3, 3, 0 gives 9 forced characters, then 3 picks from
		// upper, lower and digits; minimums summing past length add none.
		while (chars.size() < length) {
			chars.add(pool.charAt(random.nextInt(pool.length())));
		}
		// Shuffling spreads the forced characters, which were added set by set in order.
		Collections.shuffle(chars, random);
		StringBuilder result = new StringBuilder(chars.size());
		for (char c : chars) {
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Adds count random characters of set and puts set in the pool; a count of 0 or below skips
	 * both.
	 */
	private void add(List<Character> chars, StringBuilder pool, String set, int count) {
		if (count > 0) {
			pool.append(set);
			for (int i = 0; i < count; i++) {
				chars.add(set.charAt(random.nextInt(set.length())));
			}
		}
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setMinUppercaseCount(int count) {
		this.minUppercaseCount = count;
	}

	public void setMinLowercaseCount(int count) {
		this.minLowercaseCount = count;
	}

	public void setMinDigitCount(int count) {
		this.minDigitCount = count;
	}

	public void setMinSpecialCharCount(int count) {
		this.minSpecialCharCount = count;
	}

	public int getMinUppercaseCount() {
		return minUppercaseCount;
	}

	public int getMinLowercaseCount() {
		return minLowercaseCount;
	}

	public int getMinDigitCount() {
		return minDigitCount;
	}

	public int getMinSpecialCharCount() {
		return minSpecialCharCount;
	}

	public boolean isUppercase() {
		return minUppercaseCount > 0;
	}

	public boolean isLowercase() {
		return minLowercaseCount > 0;
	}

	public boolean isDigits() {
		return minDigitCount > 0;
	}

	public boolean isSpecialChars() {
		return minSpecialCharCount > 0;
	}
}
