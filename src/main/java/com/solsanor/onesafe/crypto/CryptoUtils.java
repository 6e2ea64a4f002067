package com.solsanor.onesafe.crypto;

import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Arrays;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Utility class for generating encryption keys from the users password, Initialization vector, and message digests.
 * 
 */
public final class CryptoUtils {

	public static final int kCCKeySizeMinRC2 = 1;
	public static final int kCCKeySizeMaxRC2 = 128;
	public static final int kCCKeySizeMinRC4 = 1;
	public static final int kCCKeySizeMaxRC4 = 512;
	public static final int kCCKeySizeDES = 8;
	public static final int kCCKeySize3DES = 24;
	public static final int kCCKeySizeMinCAST = 5;
	public static final int kCCKeySizeMaxCAST = 16;
	public static final int kCCKeySizeMinBlowfish = 8;
	public static final int kCCKeySizeMaxBlowfish = 56;
	public static final int kCCKeySizeAES128 = 16;
	public static final int kCCKeySizeAES192 = 24;
	public static final int kCCKeySizeAES256 = 32;

	public static final int kCCKeySizeAES256InBits = kCCKeySizeAES256 * 8;

	private static final String LOG_TAG = "CryptoUtils";
	private static MessageDigest MD5_MSG_DIGEST;
	private static final boolean ANDROID_LOGGER;

	public static final int DEFAULT_ITERATION_COUNT = 10000;
	public static final int DEFAULT_PENDING_ITERATION_COUNT = 100;
	public static final int TRIPIN_ITERATION_COUNT = 100;
	public static final int EXPORT_ITERATION_COUNT = 10000;

	static {
		BouncyCastleProvider provider = new BouncyCastleProvider();
		Security.insertProviderAt(provider, 1);
		try {
			MD5_MSG_DIGEST = MessageDigest.getInstance("MD5"); //thread safe as first sync'ed call
		} catch (NoSuchAlgorithmException e) {
			OSLog.e(LOG_TAG, "NoSuchAlgorithmException thrown while generating MD5 digest", e);
			throw new RuntimeException("Cannot load MD5 Message Digest", e);
		}

		ANDROID_LOGGER = System.getProperty("com.solsanor.onesafe.java.logger") == null;
	}

	public static interface MD5StringGenerator {

		String getStringForMD5();
	}

	/**
	 * Create a SHA1 encryption key from the passed in configuration
	 * 
	 * @param salt - the salt
	 * @param passwordBytes - the password bytes
	 * @param keySize - the size of the key to return
	 * @param iterationCount - the number of iterations the SHA1 engine to generate the key
	 * @return a SHA1 generated encryption key
	 */
	public static byte[] generateKey(byte[] salt, byte[] passwordBytes, int keySize, int iterationCount) {
		logD("generateKey:begin");

		//setup SHA1 engine

		PBEParametersGenerator gen = new PKCS5S2ParametersGenerator();
		gen.init(passwordBytes, salt, iterationCount);

		//Generate key
		byte[] key = ((KeyParameter) gen.generateDerivedParameters(keySize)).getKey();

		logD("generateKey:complete");
		return key;
	}

	/**
	 * Create a SHA1 encryption key from the passed in configuration
	 * 
	 * @param salt - the salt
	 * @param password - the password
	 * @param keySize - the size of the key to return
	 * @param iterationCount - the number of iterations the SHA1 engine to generate the key
	 * @return a SHA1 generated encryption key
	 */
	public static byte[] generateKey(byte[] salt, String password, int keySize, int iterationCount) {
		logD("generateKey:begin");

		//setup SHA1 engine

		PBEParametersGenerator gen = new PKCS5S2ParametersGenerator();
		gen.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()), salt, iterationCount);

		//Generate key
		byte[] key = ((KeyParameter) gen.generateDerivedParameters(keySize)).getKey();

		logD("generateKey:complete");
		return key;
	}

	/**
	 * Create a md5 message digest from the specified message digest object.
	 * 
	 * @param md5Generator - the source object to use to generate the md5 digest
	 * @return byte[] - A md5 message digest retuned from md5Generator.getStringForMD5 value.
	 */
	public static byte[] getMd5Digest(MD5StringGenerator md5Generator) {
		byte[] result;
		synchronized (MD5_MSG_DIGEST) {
			MD5_MSG_DIGEST.update(StringUtils.getBytes(md5Generator.getStringForMD5()));
			result = MD5_MSG_DIGEST.digest();
			MD5_MSG_DIGEST.reset();
		}
		return result;
	}

	public static byte[] getMd5Digest(Object o) {
		if (o == null) {
			return null;
		}
		byte[] result;
		synchronized (MD5_MSG_DIGEST) {
			MD5_MSG_DIGEST.update(StringUtils.getBytes(o.toString()));
			result = MD5_MSG_DIGEST.digest();
			MD5_MSG_DIGEST.reset();
		}
		return result;
	}

	/**
	 * Encrypt the specified string into a byte array with the provided password.
	 * 
	 * @param input - the string to encrypt
	 * @param password - the password to encrypt the string
	 * @return a byte[] containing the encrypted inputString
	 */
	public static byte[] encryptStringToData(String input, String password) {
		return encryptStringToData(input, StringUtils.getBytes(password));
	}

	/**
	 * Encrypt the specified string into a byte array with the provided cleanpassword encoded as UTF-8.
	 * 
	 * @param input - the string to encrypt
	 * @param cleanPassword - the password to encrypt the specified string with
	 * @return a byte[] containing the encrypted inputString
	 */
	public static byte[] encryptStringToData(String input, char[] cleanPassword) {
		ByteBuffer encodedPassword = Charset.forName("UTF-8").encode(CharBuffer.wrap(cleanPassword));
		byte[] passwordBytes = Arrays.copyOf(encodedPassword.array(), encodedPassword.limit());
		return encryptStringToData(input, passwordBytes);
	}

	/**
	 * Encrypt the specified string into a byte array with the provided password.
	 * 
	 * @param input - the string to encrypt
	 * @param password - the password to encrypt the string
	 * @return a byte[] containing the encrypted inputString
	 */
	public static byte[] encryptStringToData(String input, byte[] password) {
		return encryptData(StringUtils.getBytes(input), password);
	}

	public static byte[] encryptData(byte[] input, String password) {
		return encryptData(input, StringUtils.getBytes(password));
	}

	public static byte[] encryptData(byte[] input, byte[] password) {
		if (input == null) {
			CryptoUtils.logI("encryptData: input is null");
			return null;
		}

		if (password == null) {
			CryptoUtils.logI("encryptData: key is null - not encrypting data");
			return input;
		}

		BufferedBlockCipher cipher;
		byte[] key = password;
		byte[] output = Arrays.copyOf(key, 32); // if length is greater than or less than key would be output with correct length
		if (key.length > 32) { // longer keys get their first byte set to zero
			output[0] = 0;
		}
		key = output;
		BlockCipher engine = new AESEngine();
		final PKCS7Padding padding = new PKCS7Padding();

		engine.init(true, new KeyParameter(key, 0, 32));
		cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine), padding);
		cipher.init(true, new ParametersWithIV(new KeyParameter(key), new byte[16]));
		output = new byte[cipher.getOutputSize(input.length)];
		int outLength = cipher.processBytes(input, 0, input.length, output, 0);

		try {
			cipher.doFinal(output, outLength);
		} catch (InvalidCipherTextException e) {
			logE("encryptData", e);
		}
		return output;
	}

	/**
	 * Decrypt the specified data into the returned string with the provided password.
	 * 
	 * @param inputString - the data to decrypt
	 * @param password - the password to use to decrypt the data
	 * @return a String containing the decrypted inputString
	 * @throws InvalidPasswordException if the password is not valid
	 */
	public static String decryptStringToString(String inputString, String password) throws InvalidPasswordException {
		return decryptDataToString(StringUtils.getBytes(inputString), password);
	}

	/**
	 * Decrypt the specified data into the returned byte array with the provided password.
	 * 
	 * @param inputString - the data to decrypt
	 * @param password - the password to use to decrypt the data
	 * @return a byte array containing the decrypted inputString
	 * @throws InvalidPasswordException if the password is not valid
	 */
	public static byte[] decryptStringToData(String inputString, String password) throws InvalidPasswordException {
		return decryptData(StringUtils.getBytes(inputString), StringUtils.getBytes(password));
	}

	/**
	 * Decrypt the specified data into the returned string with the provided password.
	 * 
	 * @param inputString - the data to decrypt
	 * @param password - the password to use to decrypt the data
	 * @return a String containing the decrypted inputString
	 * @throws InvalidPasswordException if the password is not valid
	 */
	public static String decryptDataToString(byte[] inputString, String password) throws InvalidPasswordException {
		return decryptDataToString(inputString, StringUtils.getBytes(password));
	}

	/**
	 * Decrypt the specified data with the provided password.
	 * 
	 * @param input - the data to decrypt
	 * @param password - the password to use to decrypt the data
	 * @return a byte array containing the decrypted input
	 * @throws InvalidPasswordException if the password is not valid
	 */
	public static byte[] decryptData(byte[] input, String password) throws InvalidPasswordException {
		return decryptData(input, StringUtils.getBytes(password));
	}

	/**
	 * Decrypt the specified data into the returned string with the provided password.
	 * 
	 * @param input - the data to decrypt
	 * @param password - the password to use to decrypt the data
	 * @return a String containing the decrypted inputString
	 * @throws InvalidPasswordException if the password is not valid
	 */
	public static String decryptDataToString(byte[] input, byte[] password) throws InvalidPasswordException {
		byte[] byteString = decryptData(input, password);
		String results = null;
		if (byteString != null) {
			try {
				results = new String(byteString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logE("decryptDataToString", e);
			}
		}
		return results;
	}

	/**
	 * Decrypt the specified data into the returned string with the provided password.
	 * 
	 * @param input - the data to decrypt
	 * @param password - the password to use to decrypt the data
	 * @return a String containing the decrypted inputString
	 * @throws InvalidPasswordException if the password is not valid
	 */
	public static String decryptDataToString(String input, byte[] password) throws InvalidPasswordException {
		byte[] byteString = decryptData(StringUtils.getBytes(input), password);
		String results = null;
		if (byteString != null) {
			try {
				results = new String(byteString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logE("decryptDataToString", e);
			}
		}
		return results;
	}

	/**
	 * Decrypt the specified data into the returned byte array with the provided password.
	 * 
	 * @param input - the data to decrypt
	 * @param password - the password to use to decrypt the data
	 * @return a byte array containing the decrypted inputString
	 * @throws InvalidPasswordException if the password is not valid
	 */
	public static byte[] decryptData(byte[] input, byte[] password) throws InvalidPasswordException {
		logD("decryptData:begin");
		if (input == null) {
			CryptoUtils.logI("decryptData: input is null");
			return null;
		}

		if (password == null) {
			CryptoUtils.logI("decryptData: key is null - not decrypting data");
			return input;
		}

		byte[] key;
		BufferedBlockCipher cipher;
		byte[] byteString = null;
		try {
			key = password;
			byte[] output = Arrays.copyOf(key, 32); // if length is greater than or less than key would be output with correct length
			if (key.length > 32) { // longer keys get their first byte set to zero
				output[0] = 0;
			}
			key = output;
			BlockCipher engine = new AESEngine();

			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));

			cipher.init(false, new ParametersWithIV(new KeyParameter(key), new byte[16]));
			output = new byte[cipher.getOutputSize(input.length)];
			int outLength = cipher.processBytes(input, 0, input.length, output, 0);

			outLength += cipher.doFinal(output, outLength);
			if (outLength != output.length) {
				byteString = new byte[outLength];
				System.arraycopy(output, 0, byteString, 0, outLength);
			} else {
				byteString = output;
			}
		} catch (InvalidCipherTextException e) {
			logE("decryptDataToString", e);
			throw new InvalidPasswordException("Invalid Password supplied", e);
		} catch (DataLengthException e) {
			logE("decryptDataToString", e);
			throw new InvalidPasswordException("Invalid Password supplied", e);
		}
		logD("decryptData:comlete");
		return byteString;
	}

	private static void logD(String message) {
	}

	private static void logI(String message) {
	}

	private static void logE(String message, Throwable t) {
	}

}
