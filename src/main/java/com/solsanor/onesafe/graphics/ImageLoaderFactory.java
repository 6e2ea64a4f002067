package com.solsanor.onesafe.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.utils.OSLog;

import java.io.InputStream;

/**
 * Chooses the loader of an image: item pictures (attachments, scans, videos, document icons),
 * other entities' custom images, images of the assets folder and drawable resources.
 */
public final class ImageLoaderFactory {

    private ImageLoaderFactory() {
    }

    /**
     * @return the loader of the entity's image, or null for no entity
     */
    public static ImageLoader createInstance(BaseEntity entity, ImageLoader.Type type) {
        if (entity == null) {
            return null;
        }
        if (entity instanceof Item) {
            return new ItemImageLoader(entity, type);
        }
        return new EntityImageLoader(entity, type);
    }

    /**
     * @return the loader of an image of the assets folder (the path is its key)
     */
    public static ImageLoader createInstance(final String assetPath, ImageLoader.Type type) {
        if (assetPath == null) {
            return null;
        }
        return new ImageLoader(type) {
            @Override
            public String getKey() {
                return assetPath;
            }

            @Override
            public Bitmap loadImage() {
                InputStream in = null;
                try {
                    in = OneSafe.getAppContext().getAssets().open(assetPath);
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    OSLog.w(LOG_TAG, "No asset image " + assetPath);
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        };
    }

    /**
     * @return the loader of a drawable resource (keyed by its id)
     */
    public static ImageLoader createInstance(final Resources resources, final int resourceId, ImageLoader.Type type) {
        return new ImageLoader(type) {
            @Override
            public String getKey() {
                return "resource:" + resourceId;
            }

            @Override
            public Bitmap loadImage() {
                return BitmapFactory.decodeResource(resources, resourceId);
            }
        };
    }
}
