package com.solsanor.onesafe.graphics;

import android.graphics.Bitmap;

import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceAdapter;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the custom image of an entity (item icon, category icon) from its persistence context,
 * decrypted. Thumbnails and previews are the image scaled down; thumbnails are also kept
 * encrypted in the thumbnails folder (named by entity id) so lists don't decrypt full images.
 */
public class EntityImageLoader extends ImageLoader {

    /** Longest side of a thumbnail, in pixels. */
    static final int THUMBNAIL_SIZE = 128;

    /** Longest side of a preview, in pixels. */
    static final int PREVIEW_SIZE = 512;

    private final BaseEntity entity;

    public EntityImageLoader(BaseEntity entity, Type loadingType) {
        super(loadingType);
        this.entity = entity;
    }

    public BaseEntity getEntity() {
        return entity;
    }

    /**
     * Thumbnails and previews are cached by entity id (the image manager puts them under that key too).
     */
    @Override
    public String getKey() {
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public Bitmap loadImage() {
        if (entity == null) {
            return null;
        }
        switch (type) {
            case THUMBNAIL: {
                Bitmap thumbnail = loadSavedThumbnail();
                if (thumbnail == null) {
                    Bitmap image = loadEntityImage();
                    if (image != null) {
                        thumbnail = ImageUtils.createScaledBitmap(image, THUMBNAIL_SIZE, THUMBNAIL_SIZE, ImageUtils.ScalingLogic.FIT);
                        try {
                            saveAndEncryptThumbnail(entity, thumbnail, getImageKey(entity));
                        } catch (Exception e) {
                            OSLog.w(LOG_TAG, "Unable to keep the thumbnail of " + entity.getEntityId(), e);
                        }
                    }
                }
                return thumbnail;
            }
            case PREVIEW: {
                Bitmap image = loadEntityImage();
                return image != null ? ImageUtils.createScaledBitmap(image, PREVIEW_SIZE, PREVIEW_SIZE, ImageUtils.ScalingLogic.FIT) : null;
            }
            default:
                return loadEntityImage();
        }
    }

    /**
     * @return the entity's custom image read from its persistence context, or null
     */
    public Bitmap loadEntityImage() {
        try {
            return PersistenceAdapter.getInstance(getPersistenceContext(entity)).loadImage(entity);
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Unable to load the image of " + entity.getEntityId(), e);
            return null;
        }
    }

    private Bitmap loadSavedThumbnail() {
        File file = new File(FileUtils.getThumbnailsDirectory(), entity.getEntityId());
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return ImageUtils.loadAndDecryptImage(in, getImageKey(entity));
        } catch (Exception e) {
            OSLog.w(LOG_TAG, "Unreadable thumbnail for " + entity.getEntityId(), e);
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Keeps the entity's thumbnail (the bitmap scaled down) encrypted with the key in the
     * thumbnails folder.
     */
    public static void saveAndEncryptThumbnail(BaseEntity entity, Bitmap bitmap, byte[] key) throws Exception {
        if (entity == null || bitmap == null) {
            return;
        }
        Bitmap thumbnail = ImageUtils.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, ImageUtils.ScalingLogic.FIT);
        OutputStream out = new FileOutputStream(new File(FileUtils.getThumbnailsDirectory(), entity.getEntityId()));
        try {
            ImageUtils.saveAndEncryptImage(out, thumbnail, key);
        } finally {
            close(out);
        }
    }

    /**
     * Category images are encrypted with the configuration key, item images with the item's key
     * (as the persistence adapters store them).
     */
    private static byte[] getImageKey(BaseEntity entity) throws Exception {
        return entity instanceof Category ? entity.getConfigKey() : entity.getKey();
    }

    private static PersistenceContext getPersistenceContext(BaseEntity entity) {
        if (entity.getCallback() != null && entity.getCallback().getPersistenceContext() != null) {
            return entity.getCallback().getPersistenceContext();
        }
        return PersistenceContext.getDefaultContext();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }
}
