package com.solsanor.onesafe.crypto;

import com.solsanor.onesafe.io.PassiveStreamAdapter;
import com.solsanor.onesafe.utils.OSLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.io.CipherInputStream;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * The CryptoStreamAdapter is used to encrypt and decrypt using Spongy Castle.
 * 
 * The cipher used is AES/CBC with PKCS7 padding and a zero IV.
 */
public class CryptoStreamAdapter extends PassiveStreamAdapter {

	protected BufferedBlockCipher cipher;
	public static final byte PASSIVE = 1;
	public static final byte ENCRYPT = 4;
	public static final byte DECRYPT = 8;
	protected byte[] key; // 256 Bit
	protected byte mode = PASSIVE;

	private void init(boolean encrypt) {
		BlockCipher engine = new AESEngine();

		if (encrypt) {
			engine.init(encrypt, new KeyParameter(key, 0, 32));
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine), new PKCS7Padding());
		} else {
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
		}
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[16]));
	}

	@Override
	public void marshal() throws Exception {
		if (finished) {
			throw new IllegalStateException("Streams have already been processed.");
		}

		switch (isPassive() ? PASSIVE : this.mode) {
		case (ENCRYPT) : {
			marshal(true);
			return;
		}
		case (DECRYPT) : {
			marshal(false);
			return;
		}
		default : {
			super.marshal();
			return;
		}
		}
	}

	private void marshal(boolean encrypt) throws Exception {
		OSLog.d(LOG_TAG, "BEGIN marshal: encrypt[" + encrypt + "]");

		init(encrypt);
		int bufferSize = cipher.getBlockSize() * 5;
		int outputSize = cipher.getOutputSize(bufferSize);
		int length;
		byte[] buffer = new byte[bufferSize];
		byte[] outputBuffer = new byte[outputSize];
		int outLength;
		int lengthDoFinal;

		try {
			while ((length = inputStream.read(buffer, 0, bufferSize)) > 0) {
				outLength = cipher.processBytes(buffer, 0, length, outputBuffer, 0);
				if (outLength > 0) {
					outputStream.write(outputBuffer, 0, outLength);
				}
			}
			try {
				lengthDoFinal = cipher.doFinal(outputBuffer, 0);
				if (lengthDoFinal > 0) {
					outputStream.write(outputBuffer, 0, lengthDoFinal);
				}
				outputStream.flush();
				outputStream.close();
			} catch (InvalidCipherTextException e) {
				// we need to throw an invalid password exception here.
				OSLog.e(LOG_TAG, "InvalidCypherTextException occurred. Invalid Password!", e);
				throw new InvalidPasswordException("Invalid Password supplied", e);
			}
		} catch (IOException e) {
			OSLog.e(LOG_TAG, "IOException occurred", e);
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ignore) {}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ignore) {}
			inputStream = null;
			outputStream = null;
			finished = true;
		}

		OSLog.d(LOG_TAG, "COMPLETE marshal: encrypt[" + encrypt + "]");
	}

	@Override
	public InputStream getInputStream() {
		if (finished) {
			throw new IllegalStateException("Streams have already been processed.");
		}

		if (isPassive()) {
			return super.getInputStream();
		}

		init(ENCRYPT == mode);
		return new CipherInputStream(inputStream, cipher) {

			@Override
			public void close() throws IOException {
				super.close();
				CryptoStreamAdapter.this.finished = true;
			}
		};
	}

	/**
	 * sets the 256 bit key for the crypto stream.
	 * 
	 * The key can be longer or shorter than 256 bits. It is truncated or zero padded to 32 bytes;
	 * if it was longer than 32 bytes, its first byte is set to zero.
	 * 
	 * @param key
	 */
	public void setKey(byte[] key) {
		if (key != null) {
			byte[] output = Arrays.copyOf(key, 32); // if length is greater than or less than key would be output with
			// correct length
			if (key.length > 32) { // longer keys get their first byte set to zero
				output[0] = 0;
			}
			key = output;
		}

		this.key = key;
	}

	/**
	 * get the operating mode, passive, encrypt or decrypt.
	 * 
	 * @return the mode of the operation.
	 * @see #PASSIVE
	 * @see #ENCRYPT
	 * @see #DECRYPT
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * sets the operation mode for the crypto stream.
	 * 
	 * @param mode
	 * @see #PASSIVE
	 * @see #ENCRYPT
	 * @see #DECRYPT
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**is the operation mode set to PASSIVE or no key set.
	 * @return true if PASSIVE or the key is null, otherwise false.
	 */
	protected boolean isPassive() {
		return (PASSIVE == mode) || (key == null);
	}

}
