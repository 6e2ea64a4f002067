package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoStreamAdapter;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.utils.OSLog;

/**
 * EntityImage to read and store the bitmap of an entity through the ImageManager
 *
 *
 */
public class EntityImage extends CryptoStreamAdapter {

    protected Callback callback;

    /**
     * Constructor with callback
     * @param callback
     *            Callback
     */
    public EntityImage(Callback callback) {
        if (callback == null || callback.getEntity() == null) {
            throw new IllegalArgumentException("Callback and parent cannot be null");
        }

        this.callback = callback;
    }

    /**
     * Method getBitmap to get the Bitmap of the BaseEntity from the ImageManager
     * @return
     *          Bitmap, or null if it could not be loaded
     * @throws CryptoException
     *             Exception during decryption process
     */
    public Bitmap getBitmap() throws CryptoException {
        Bitmap bitmap = null;
        try {
            bitmap = ImageManager.getInstance().get(callback.getEntity());
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception during getBitmap() operation", e);
        }
        return bitmap;
    }

    /**
     * Method setBitmap to store the Bitmap of the BaseEntity in the ImageManager;
     * a null bitmap removes the entity's image and thumbnail
     * @param bitmap
     *            Bitmap
     * @throws CryptoException
     *             Exception during encryption process
     */
    public void setBitmap(Bitmap bitmap) throws CryptoException {
        if (bitmap != null) {
            ImageManager.getInstance().put(callback.getEntity(), bitmap);
        } else {
            ImageManager.getInstance().remove(callback.getEntity());
        }
    }

    /**
     * Callback getter
     * @return
     *      callback
     */
    public Callback getCallback() {
        return callback;
    }

    /**
     * Callback setter
     * @param callback
     *      callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Callback interface
     *
     */
    public interface Callback {

        /**
         * Method getEntity to get BaseEntity from EntityImage with Callback
         * @return
         *          entity
         */
        BaseEntity getEntity();
    }
}
