package com.solsanor.onesafe.crypto;

/**
 * Thrown when no data key is known for the device id an entity was encrypted with (e.g. an item
 * of another device whose key was not imported, or the keys are not loaded).
 */
public class UnknownDeviceIdException extends CryptoException {

	private static final long serialVersionUID = -1207313962217407409L;

	public UnknownDeviceIdException(String message) {
		super(message);
	}
}
