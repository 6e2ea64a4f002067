/*
 * Supplies the common state of stored entities: creation and modification dates, an image, and a
 * persistence callback. Saving, size lookup and attachment loading are all delegated through that
 * callback. Encryption keys come from a key manager chosen by the callback's persistence context,
 * or from a default manager when no callback is known. The callback interface is serializable too,
 * so an entity holding one can still be serialized.
 */
package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.KeyManager;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.utils.OSLog;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public abstract class BaseEntity implements Serializable {
    private static final long serialVersionUID = 3749423594998888707L;
    /**
     * Set per instance from the runtime class, so logs name the concrete subclass.
     */
    protected String LOG_TAG = this.getClass().getSimpleName();

    public abstract Long getId();

    protected Date createDate;
    protected Date modifiedDate;
    private EntityImage image;
    private PersistenceCallback callback;

    public Date getCreateDate() {
        // An entity with no stored date takes the time of the first call and keeps it from then
        // on.
        if (createDate == null) {
            createDate = new Date();
        }
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifiedDate() {
        if (modifiedDate == null) {
            modifiedDate = new Date();
        }
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public abstract String getEncryptDevice();

    /**
     * This unique identifier is used to determine whether one
     * persistence entity represents the same record as another.
     *
     * @return a unique id that represents this entity
     */
    public abstract String getEntityId();

    public byte[] getKey() throws UnknownDeviceIdException, InvalidPasswordException {
        KeyManager km = getKeyManager();
        // Returns null when the entity has no encrypting device; otherwise it returns the key for
        // that device id.
        return (getEncryptDevice() != null) ? km.getKey(getEncryptDevice()) : null;
    }

    public byte[] getConfigKey() {
        return KeyManagerFactory.getConfigKey();
    }

    private KeyManager getKeyManager() {
        // The field is tried first, then getCallback(), which a subclass may override to create
        // one; a callback found this way is stored in the field for later calls.
        PersistenceCallback persistenceCallback = this.callback;
        if (persistenceCallback == null) {
            persistenceCallback = this.getCallback();
        }
        KeyManager km;
        if (persistenceCallback != null) {
            this.callback = persistenceCallback;
            km = KeyManagerFactory.getInstance(persistenceCallback.getPersistenceContext());
        } else {
            km = KeyManagerFactory.getDefaultInstance();
        }
        return km;
    }

    public void save() {
        // Without a callback, save does nothing and getFileSize reports 0.
        if (this.getCallback() != null) {
            getCallback().save(this);
        }
    }

    public long getFileSize() {
        return (this.getCallback() != null) ? this.getCallback().getFileSize(this) : 0;
    }

    public PersistenceCallback getCallback() {
        return callback;
    }

    public void setCallback(PersistenceCallback callback) {
        this.callback = callback;
    }

    public byte[] getMd5Digest() {
        byte[] md5Hash;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The digest covers only toString() encoded with the platform default charset, so two
            // entities match whenever their toString output matches; it is null if MD5 is
            // unavailable.
            md5.update(this.toString().getBytes());
            md5Hash = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            OSLog.e(LOG_TAG, "NoSuchAlgorithmException thrown while generating MD5 digest", e);
            md5Hash = null;
        }

        return md5Hash;
    }

    public EntityImage getImage() {
        return image;
    }

    public void setImage(EntityImage image) {
        this.image = image;
    }

    public abstract void setImage(Bitmap bitmap) throws CryptoException;

    public interface PersistenceCallback extends Serializable {
        PersistenceContext getPersistenceContext();

        long getFileSize(BaseEntity entity);

        void save(BaseEntity entity);

        void delete(BaseEntity entity);

        void loadAttachment1(BaseEntity entity) throws CryptoException;

        void loadAttachment2(BaseEntity entity) throws CryptoException;
    }

}
