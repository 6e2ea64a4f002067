/*
 * Keeps the app password, its PasswordType, the security questions and the reminder dates in the
 * private "security-set" preferences file. It delegates key derivation and checking to
 * KeyManagerFactory. The single shared instance counts failed password attempts and failed
 * security-answer attempts separately. When either count runs out, blockActivate starts a
 * 15-second lockout timer, and the timer restores both counts when it ends. Setting a password
 * clears the file first and then writes it again from scratch. Recovery works in a chain: answer 1
 * decrypts question 2, and answer 2 decrypts the password.
 */
package com.solsanor.onesafe.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.PasswordReminderInterval;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class DefaultPasswordManager implements PasswordManager, OneSafe.ApplicationLifecycleListener {
	private static final long serialVersionUID = 5511042733060576011L;

	private static final String LOG_TAG = "DefaultPasswordManager";

	/**
	 * Writes and reads both modification dates as local date-time to the second with no zone;
	 * isPasswordExpired must parse exactly what updatePasswordModifiedDate writes.
	 */
	private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

	/**
	 * Failed password attempts left; authenticate lowers it, and it goes back to the configured
	 * count on success, in unload and when a lockout ends.
	 */
	private int tentativeRemain = ApplicationPreferences.getTentativeLoginAttempts();

	/**
	 * Counts wrong security answers apart from password failures, so a wrong answer never uses up
	 * a login attempt.
	 */
	private int answerTentativeRemain = ApplicationPreferences.getTentativeLoginAttempts();

	/**
	 * Lockout countdown in seconds; blockActivate sets it to 15 and each one-second tick lowers it
	 * by one.
	 */
	private int secondRemain;

	/**
	 * The lockout timer in force; a task from a timer that has been replaced sees it differs from
	 * this field and does nothing.
	 */
	private Timer blockTimer;

	private DefaultPasswordManager() {
	}

	/**
	 * Registers the instance as an application lifecycle listener on every call, not only the
	 * first.
	 */
	public static PasswordManager getInstance() {
		SingletonHolder.INSTANCE.ensureState();
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The JVM builds INSTANCE on first use of this holder class, so the instance is created lazily
	 * and only once.
	 */
	private static class SingletonHolder {
		public static final DefaultPasswordManager INSTANCE = new DefaultPasswordManager(); //NOSONAR
	}

	private void ensureState() {
		OneSafe.INSTANCE.addApplicationLifecycleListener(this);
	}

	private SharedPreferences getSharedPreferences() {
		return OneSafe.getAppContext().getSharedPreferences("security-set", Context.MODE_PRIVATE);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#unload()
	 */
	@Override
	public synchronized void unload() {
		// Resets both attempt counters to the configured value while leaving every stored
		// preference in place.
		OSLog.i(LOG_TAG, "unload: clearing data");
		KeyManagerFactory.clear();
		tentativeRemain = ApplicationPreferences.getTentativeLoginAttempts();
		answerTentativeRemain = tentativeRemain;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#setPassword(com.solsanor.onesafe.crypto.PasswordType,
	 * java.lang.String)
	 */
	@Override
	public void setPassword(final PasswordType passwordType, final String password) throws CryptoException {
		// clear() also removes the security questions and recovery data, so after this call
		// isPasswordRetrievable returns false.
		final Editor editor = getSharedPreferences().edit();
		editor.clear();
		setInEditor(password, passwordType, editor);
		editor.commit();
		// The Keystore copy is written only on API 23 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			savePass(password);
		}
	}

	/**
	 * On first use, creates an RSA key pair under alias "password" in AndroidKeyStore. It then
	 * encrypts the password with that key and stores it as Base64 under "pass" in the default
	 * preferences. Any exception is printed and leaves "pass" unchanged.
	 */
	void savePass(String password) {
		String enryptedPassword = null;
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore"); //NOSONAR
			keyStore.load(null);
			String alias = "password";
			// Reuses the existing pair on later calls, so each password is encrypted under the
			// same key.
			if (!keyStore.containsAlias(alias)) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// The self-signed certificate is valid for one year from the moment the key is
				// made.
				end.add(Calendar.YEAR, 1);
				KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(OneSafe.getAppContext())
						.setAlias(alias)
						.setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(start.getTime())
						.setEndDate(end.getTime())
						.build();
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
				generator.initialize(spec);

				generator.generateKeyPair();
			}
			enryptedPassword = encryptString(password, keyStore, alias);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (enryptedPassword != null) {
			PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).edit().putString("pass", enryptedPassword).apply();
		}
	}

	/**
	 * Encrypts with RSA/PKCS#1 v1.5 using the public key from the alias's certificate. The UTF-8
	 * input must fit in the modulus length minus 11 bytes. The result is Base64 with DEFAULT
	 * flags, which adds line breaks.
	 */
	public String encryptString(String initialText, KeyStore keyStore, String alias)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, InvalidAlgorithmParameterException, NoSuchProviderException, KeyStoreException,
			IOException, CertificateException, UnrecoverableEntryException {
		KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
		RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

		Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
		input.init(Cipher.ENCRYPT_MODE, publicKey);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		CipherOutputStream cipherOutputStream = new CipherOutputStream(
				outputStream, input);
		cipherOutputStream.write(initialText.getBytes("UTF-8"));
		// Closing runs the cipher's final step; without it the stream would hold no ciphertext.
		cipherOutputStream.close();
		return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#getPasswordType()
	 */
	@Override
	public PasswordType getPasswordType() {
		// Decodes the hex "code-type" entry and decrypts it with the config key. It then maps the
		// text through findByTranslation. A missing entry, a failed decryption or an unmatched
		// name each give Unknown.
		PasswordType passwordType = PasswordType.Unknown;

		final String encodedCodeType = getSharedPreferences().getString("code-type", null);

		if (encodedCodeType != null) {
			try {
				final byte[] codeTypeEnc = AppUtils.hex2Byte(encodedCodeType);
				passwordType = PasswordType.findByTranslation(CryptoUtils.decryptDataToString(codeTypeEnc,
						KeyManagerFactory.getConfigKey()));
			} catch (InvalidPasswordException e) {
				OSLog.e(LOG_TAG, "Invalid Password Exception", e);
				// This should never happen
			} catch (IllegalArgumentException e) {
				OSLog.w(LOG_TAG, e);
				// The stored code type does not match any PasswordType; return unknown.
			}
		}

		return passwordType;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#setPassword(com.solsanor.onesafe.crypto.PasswordType,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void setPassword( //NOSONAR
			final PasswordType passwordType, final String password, final String question1, final String answer1, final String question2, final String answer2)
			throws CryptoException {
		// The checks run in order: an empty password or a null question or answer throws
		// InvalidPasswordException, and a null type throws IllegalArgumentException.
		if (!StringUtils.hasLength(password)) {
			throw new InvalidPasswordException("Password cannot be empty!");
		}
		if (question1 == null) {
			throw new InvalidPasswordException("Question1 is a required field!");
		}
		if (question2 == null) {
			throw new InvalidPasswordException("Question2 is a required field!");
		}
		if (answer1 == null) {
			throw new InvalidPasswordException("Answer1 is a required field!");
		}
		if (answer2 == null) {
			throw new InvalidPasswordException("Answer2 is a required field!");
		}
		if (passwordType == null) {
			throw new IllegalArgumentException("PasswordType cannot be null!");
		}

		final Editor editor = getSharedPreferences().edit();
		editor.clear();

		// Runs before the recovery entries are added; if applying the password throws, commit is
		// never reached and the old file is left as it was.
		setInEditor(password, passwordType, editor);

		// The password is encrypted with answer 2 as the key, and question 2 with answer 1.
		// Question 1 is stored in plain text. Despite its key name, "enc-code-type" holds the
		// password.
		byte[] codeTypeEnc = CryptoUtils.encryptStringToData(password, answer2);
		byte[] question2Enc = CryptoUtils.encryptStringToData(question2, answer1);

		editor.putString("questions-1", question1);
		editor.putString("enc-question-2", AppUtils.byte2hex(question2Enc));
		editor.putString("enc-code-type", AppUtils.byte2hex(codeTypeEnc));

		editor.commit();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			savePass(password);
		}
	}

	/**
	 * Validates, then applies the password to the key manager and stages "has-password", the
	 * encrypted type and both dates. The caller commits. For FourDigitController only the length
	 * is checked: "1234" passes and "123" throws.
	 */
	private void setInEditor(final String password, final PasswordType passwordType, final Editor editor)
			throws CryptoException {
		if (!StringUtils.hasLength(password)) {
			throw new InvalidPasswordException("Password cannot be empty!");
		}
		if (passwordType == null) {
			throw new IllegalArgumentException("PasswordType cannot be null!");
		}
		if (passwordType == PasswordType.FourDigitController && password.length() != 4) {
			throw new InvalidPasswordException("Pin must contain 4 digits");
		}
		try {
			if (KeyManagerFactory.applyPassword(StringUtils.getBytes(password), passwordType)) {
				editor.putBoolean("has-password", true);
				// The type is stored by its name() encrypted with the config key; getPasswordType
				// reverses this.
				final byte[] codeTypeEnc = CryptoUtils.encryptStringToData(passwordType.name(),
						KeyManagerFactory.getConfigKey());
				editor.putString("code-type", AppUtils.byte2hex(codeTypeEnc));
				updatePasswordModifiedDate(editor);
			} else {
				OSLog.i(LOG_TAG, "Failed to save UserKeys file");
				throw new CryptoException("Unable to apply the supplied password to the KeyManager!");
			}
		} catch (final UnknownDeviceIdException e) {
			// This should never happen
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#isPasswordSet()
	 */
	@Override
	public boolean isPasswordSet() {
		// Returns true only if the flag is stored and KeyManagerFactory is initialized; a stored
		// flag with no key shows a toast and returns false.
		boolean isSet = getSharedPreferences().getBoolean("has-password", false);
		if (isSet) {
			isSet = KeyManagerFactory.isInitialized();
			if (!isSet) {
				Toast.makeText(OneSafe.getAppContext(), R.string.no_encryption_key_is_available_for_this_item,
						Toast.LENGTH_SHORT).show();
			}
		}
		return isSet;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#isPasswordRetrievable()
	 */
	@Override
	public boolean isPasswordRetrievable() {
		// Only the six-argument setPassword writes all three entries, and the two-argument form
		// clears them.
		final SharedPreferences prefs = getSharedPreferences();

		final String question1 = prefs.getString("questions-1", null);
		final String encQuestion2 = prefs.getString("enc-question-2", null);
		final String encCodeType = prefs.getString("enc-code-type", null);

		return question1 != null && encQuestion2 != null && encCodeType != null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#getQuestion1()
	 */
	@Override
	public String getQuestion1() throws CryptoException {
		return getSharedPreferences().getString("questions-1", null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#getQuestion2(java.lang.String)
	 */
	@Override
	public synchronized String getQuestion2(final String answer1) throws CryptoException {
		// Fails at once if answer attempts are used up. A missing entry returns null and costs no
		// attempt. A wrong answer lowers the counter, and the answer that reaches zero starts the
		// lockout and throws LoginAttemptsExceeded instead.
		if (answerTentativeRemain <= 0) {
			throw new LoginAttemptsExceeded();
		}
		final String encQuestion2 = getSharedPreferences().getString("enc-question-2", null);

		if (encQuestion2 == null) {
			return null;
		}

		try {
			final byte[] encQuestion2Bytes = AppUtils.hex2Byte(encQuestion2);
			return CryptoUtils.decryptDataToString(encQuestion2Bytes, answer1);
		} catch (InvalidPasswordException e) {
			answerTentativeRemain--;
			if (answerTentativeRemain <= 0) {
				blockActivate();
				throw new LoginAttemptsExceeded();
			}
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#recoverPassword(java.lang.String)
	 */
	@Override
	public synchronized String recoverPassword(final String answer2) throws CryptoException {
		// Shares the answer counter with getQuestion2. It returns the password decrypted with
		// answer 2, or null if no recovery data is stored.
		if (answerTentativeRemain <= 0) {
			throw new LoginAttemptsExceeded();
		}
		String codeType = null;
		final SharedPreferences prefs = getSharedPreferences();
		final String encCodeType = prefs.getString("enc-code-type", null);
		if (encCodeType != null) {
			try {
				codeType = CryptoUtils.decryptDataToString(AppUtils.hex2Byte(encCodeType), answer2);
			} catch (InvalidPasswordException e) {
				answerTentativeRemain--;
				if (answerTentativeRemain <= 0) {
					blockActivate();
					throw new LoginAttemptsExceeded();
				}
				throw e;
			}
		}
		return codeType;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#authenticate(java.lang.String)
	 */
	@Override
	public void authenticate(final String password) throws InvalidPasswordException, PasswordExpiredException {
		// Always checks for expiry after a successful login.
		authenticate(password, true);
	}

	/**
	 * Authenticate the password
	 *
	 * @param password            string password
	 * @param shouldCheckPassword - if, yes, password should be checked for expiration for the old password.
	 */
	@Override
	public synchronized void authenticate(String password, boolean shouldCheckPassword) throws InvalidPasswordException,
			PasswordExpiredException {
		// Only the password counter decides this; the answer counter does not block login.
		if (!canLogin()) {
			throw new LoginAttemptsExceeded();
		}

		if (!StringUtils.hasLength(password)) {
			throw new InvalidPasswordException("Password cannot be null!");
		}
		try {
			// A tri-pin password holds comma-separated candidates; any one that authenticates is accepted.
			if (getPasswordType() == PasswordType.TriPinViewController) {
				// For example, "1111,2222,3333" tries each PIN in turn and stops at the first that
				// passes. A failing candidate is skipped whatever it throws. If none pass, the
				// whole input counts as one failed attempt.
				final List<String> passwords = Arrays.asList(password.split(","));
				boolean authenticated = false;
				for (final String pass : passwords) {
					try {
						KeyManagerFactory.authenticate(StringUtils.getBytes(pass), getPasswordType());
						authenticated = true;
						break;
					} catch (final Exception e) {
						continue;
					}
				}
				if (!authenticated) {
					throw new InvalidPasswordException();
				}
			} else {
				KeyManagerFactory.authenticate(StringUtils.getBytes(password), getPasswordType());
			}
		} catch (final InvalidPasswordException e) {
			// With 3 attempts, the third failure brings the counter to 0, starts the lockout and
			// throws LoginAttemptsExceeded rather than the original exception.
			tentativeRemain--;
			OSLog.e(LOG_TAG, "****** Login failure ***** Tentative Remain: [" + tentativeRemain + "]");
			if (tentativeRemain == 0) {
				// Block the activation
				blockActivate();
				throw new LoginAttemptsExceeded();
			}
			throw e;
		} catch (KeyManagerException e) {
			// Wrap it with an invalid password exception
			OSLog.e(LOG_TAG, "Unexpected KeyManagerException", e);
			// A KeyManagerException is reported as an invalid password but does not use up an
			// attempt.
			throw new InvalidPasswordException(e);
		}
		// The counter is reset only after success, and ActivityMonitor is reset too.
		tentativeRemain = ApplicationPreferences.getTentativeLoginAttempts();
		ActivityMonitor.getInstance().reset();

		// check if password is expired for the old password. This is the point when the old password is available
		// after a successful auth
		if (shouldCheckPassword && isPasswordExpired()) {
			throw new PasswordExpiredException(ApplicationPreferences.getPasswordReminderInterval());
		}
	}

	@Override
	public boolean isPasswordExpired() {
		final SharedPreferences prefs = getSharedPreferences();
		final String currentDateString = prefs.getString("password-reminder-mod-date", "");
		try {
			final PasswordReminderInterval passwordReminderInterval = ApplicationPreferences
					.getPasswordReminderInterval();
			// short cut case
			if (passwordReminderInterval != PasswordReminderInterval.NEVER) {
				final Calendar currentDateCal = Calendar.getInstance();
				currentDateCal.setTime(DATE_FORMATTER.parse(currentDateString));
				final Calendar nextPasswordReminder = passwordReminderInterval.getNextPasswordReminder(currentDateCal);

				// if current date has passed the out of date date. Prompt for update.
				final Calendar currentDate = Calendar.getInstance();
				if (currentDate.after(nextPasswordReminder)) {
					return true;
				}
			}
		} catch (ParseException e) {
			// password-reminder-mod-date is not parseable. Set it to current date for next time comparison.
			final Editor editor = getSharedPreferences().edit();
			updatePasswordModifiedDate(editor);
			editor.commit();
		}
		return false;
	}

	/**
	 * Cancels any earlier lockout and starts a timer that ticks right away and then every 1000 ms.
	 * Ticks 1 to 15 record 15 down to 1 second remaining. The 16th tick, about 15 seconds in,
	 * restores both counters and cancels the timer.
	 */
	private synchronized void blockActivate() {
		if (blockTimer != null) {
			blockTimer.cancel();
		}
		final Timer timer = new Timer();
		blockTimer = timer;
		secondRemain = 15;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Locking the manager keeps the counter reset from interleaving with authenticate
				// or the answer checks. A tick already running when its timer was cancelled
				// returns at the identity check.
				synchronized (DefaultPasswordManager.this) {
					if (timer != blockTimer) {
						return;
					}
					final Message loginMsg = new Message();
					loginMsg.what = 1;

					Bundle bundle = new Bundle();
					if (secondRemain > 0) {
						bundle.putInt("seconds-remaining", secondRemain);
						secondRemain--;
					} else {
						// Reset the login attempts
						timer.cancel();
						tentativeRemain = ApplicationPreferences.getTentativeLoginAttempts();
						answerTentativeRemain = tentativeRemain;
						bundle.putBoolean("can-login", canLogin());

					}

					loginMsg.setData(bundle);
				}
			}
		}, 0, 1000);
	}

	private synchronized boolean canLogin() {
		return tentativeRemain > 0;
	}

	/**
	 * Stages both dates to the same current time; the caller has to commit the editor.
	 */
	private void updatePasswordModifiedDate(final Editor editor) {
		final Calendar currentDate = Calendar.getInstance();
		final String currentDateStr = DATE_FORMATTER.format(currentDate.getTime());
		editor.putString("password-mod-date", currentDateStr);
		editor.putString("password-reminder-mod-date", currentDateStr);
	}

	/**
	 * Resets the password reminder date to the current date.
	 */
	public void updatePasswordReminder() {
		final Editor editor = getSharedPreferences().edit();
		final Calendar currentDate = Calendar.getInstance();
		final String currentDateStr = DATE_FORMATTER.format(currentDate.getTime());
		editor.putString("password-reminder-mod-date", currentDateStr);
		editor.commit();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#isAuthenticated()
	 */
	@Override
	public boolean isAuthenticated() {
		// True while KeyManagerFactory holds loaded keys; unload clears them, so logout makes this
		// false.
		return KeyManagerFactory.isLoaded();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#logout(android.content.Context)
	 */
	@Override
	public void logout(final Context context) {
		// The context is not used.
		this.unload();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solsanor.onesafe.crypto.PasswordManager#reset()
	 */
	@Override
	public void reset() {
		// Removes every entry in "security-set" and resets KeyManagerFactory. The attempt counters
		// and the default-preferences "pass" entry are left alone.
		final Editor editor = getSharedPreferences().edit();
		editor.clear();
		editor.commit();

		KeyManagerFactory.reset();
	}

	/*
		 * (non-Javadoc)
		 *
		 * @see com.solsanor.onesafe.crypto.PasswordManager#getTentativeRemain()
		 */
	@Override
	public synchronized int getTentativeRemain() {
		// Synchronized so the value is read under the same lock the timer uses to reset it.
		return tentativeRemain;
	}
}
