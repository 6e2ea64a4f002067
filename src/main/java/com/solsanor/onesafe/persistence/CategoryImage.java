/*
 * Binds an entity image to a Category's icon name, so setting a bitmap also renames or clears that
 * icon.
 */
package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;

import java.util.UUID;

public class CategoryImage extends EntityImage {

    public CategoryImage(final Callback callback) {
        super(callback);
        // Rejects callbacks whose entity is not a Category, because setBitmap casts it.
        if (!(callback.getEntity() instanceof Category))
            throw new IllegalArgumentException("Callback parent must be an instance of Category");
    }

    @Override
    public void setBitmap(final Bitmap bitmap) throws CryptoException {
        // change the category icon
        final Category category = (Category) callback.getEntity();

        if (bitmap != null) {
            // Each new bitmap gets a fresh name that hasCustomIcon recognizes.
            category.setIcon("IMG_UUID/" + UUID.randomUUID());
        }
        else {
            category.setIcon(null);
        }

        // update the image
        super.setBitmap(bitmap);
    }

}
