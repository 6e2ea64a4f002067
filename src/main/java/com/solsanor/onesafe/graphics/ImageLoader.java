package com.solsanor.onesafe.graphics;

import android.graphics.Bitmap;

/**
 * Loads one image for the image manager's caches. The key names the image in its cache; the
 * type says which cache (full image, list thumbnail, card preview) it is loaded for.
 * loadImage() runs on a worker thread.
 */
public abstract class ImageLoader {

    protected static final String LOG_TAG = ImageLoader.class.getSimpleName();

    /**
     * The size an image is loaded at.
     */
    public enum Type {
        FULL, THUMBNAIL, PREVIEW
    }

    protected final Type type;

    protected ImageLoader(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * @return the key of the image in its cache
     */
    public abstract String getKey();

    /**
     * @return the image, or null if there is none
     */
    public abstract Bitmap loadImage();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getKey() + ", " + type + "]";
    }
}
