/*
 * Keeps an item's custom-background flag and icon URL in step with its image. A new bitmap sets
 * the flag and a fresh random identifier, while a null bitmap clears both, before the base class
 * stores the bitmap.
 */
package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;

import java.util.UUID;

public class ItemImage extends EntityImage {

	public ItemImage(Callback callback) {
		super(callback);
		if (!(callback.getEntity() instanceof Item)) {
			throw new IllegalArgumentException(
					"Callback parent must be an instance of FaItem");
		}
	}

	@Override
	public void setBitmap(Bitmap bm) throws CryptoException {
		Item item = (Item) callback.getEntity();

		// Custom background management
		if (bm != null) {
			item.setCustomBackground(true);

			// Generate a new UUID
			item.setIconUrl("IMG_UUID/" + UUID.randomUUID());

		} else {
			item.setCustomBackground(false);
			item.setEncIconUrl(null);
		}

		super.setBitmap(bm);
	}
}
