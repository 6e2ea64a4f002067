package com.solsanor.onesafe;

/**
 * Base of the application's own checked exceptions (crypto, persistence context, export/import
 * failures). Callers catch it around the operations that throw one of its subclasses.
 */
public class OneSafeException extends Exception {

	private static final long serialVersionUID = -3317052915366325361L;

	public OneSafeException() {
		super();
	}

	public OneSafeException(String detailMessage) {
		super(detailMessage);
	}

	public OneSafeException(Throwable throwable) {
		super(throwable);
	}

	public OneSafeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
