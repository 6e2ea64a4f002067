/*
 * Signals crypto failures as a subtype of OneSafeException; each of the four constructors passes
 * its message and cause straight to the parent, with no state of its own.
 */
package com.solsanor.onesafe.crypto;

import com.solsanor.onesafe.OneSafeException;

/**
 * Exception indicating a problem occurred during encryption of data.
 * 
 */
public class CryptoException extends OneSafeException {

	/**
	 * An explicit serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1621495761149233732L;

	public CryptoException() {
		super();
	}

	public CryptoException(String detailMessage) {
		super(detailMessage);
	}

	public CryptoException(Throwable throwable) {
		super(throwable);
	}

	public CryptoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
