package com.solsanor.onesafe.crypto;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nulabinc.zxcvbn.Zxcvbn;
import com.solsanor.onesafe.R;

/**
 * Rates a passphrase: a score from 0 (no passphrase) to 5, made from the zxcvbn estimate (0-4)
 * plus one, and the {@link Quality} level, label and colour shown for that score (password
 * generator, item header, items sorted by password strength).
 */
public final class PassphraseStrength {

	/**
	 * The quality levels, in the order of their score.
	 */
	public enum Quality {
		NONE(R.string.no_password, R.color.weak_color),
		WEAK(R.string.weak, R.color.weak_color),
		FAIR(R.string.fair, R.color.fair_color),
		GOOD(R.string.good, R.color.good_color),
		EXCELLENT(R.string.excellent, R.color.excellent_color),
		FANTASTIC(R.string.fantastic, R.color.fantasitc_color);

		private final int label;
		private final int color;

		Quality(int label, int color) {
			this.label = label;
			this.color = color;
		}

		static Quality forScore(int score) {
			return values()[Math.max(0, Math.min(score, values().length - 1))];
		}
	}

	private static Zxcvbn zxcvbn;

	private PassphraseStrength() {
	}

	/**
	 * @param passphrase the passphrase, may be null
	 * @return 0 for no passphrase, else 1 (weakest) to 5 (strongest)
	 */
	public static synchronized int scorePassphrase(String passphrase) {
		if (passphrase == null || passphrase.isEmpty()) {
			return 0;
		}
		if (zxcvbn == null) {
			zxcvbn = new Zxcvbn();
		}
		return 1 + zxcvbn.measure(passphrase).getScore();
	}

	/**
	 * Rates the passphrase, shows its level in {@code textView} and tags the view with the
	 * {@link Quality}.
	 *
	 * @return the colour of the level
	 */
	public static int evaluateQuality(TextView textView, String passphrase) {
		Quality quality = Quality.forScore(scorePassphrase(passphrase));
		show(textView, quality);
		return ContextCompat.getColor(textView.getContext(), quality.color);
	}

	/**
	 * @param score a score of {@link #scorePassphrase(String)}
	 * @return an id shared by all the scores of one level (list section headers)
	 */
	public static int getPasswordQualityId(int score) {
		return Quality.forScore(score).ordinal();
	}

	/**
	 * Shows the level of {@code score} in {@code textView}.
	 */
	public static void getPasswordQuality(TextView textView, int score) {
		show(textView, Quality.forScore(score));
	}

	private static void show(TextView textView, Quality quality) {
		textView.setText(quality.label);
		textView.setTag(quality);
	}
}
