/*
 * Holds one stored field of an item, with its URL, path and text content kept only as encrypted
 * bytes and decrypted on demand into transient plain-text caches. The plain-text setters encrypt
 * with getKey() and pass through the byte setters. Those setters fire a change event carrying the
 * old cached text, then drop that cache so the next read decrypts again. The owning Item is loaded
 * lazily through the DAO session and registered as a listener for those events. Saving and
 * deleting go through that item's persistence callback. The merge methods copy another value's
 * fields when their MD5 digests differ, one of them re-encrypting under a supplied key.
 */
package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.persistence.dao.DaoSession;
import com.solsanor.onesafe.persistence.dao.FieldValueDao;
import com.solsanor.onesafe.persistence.dao.ItemDao;
import com.solsanor.onesafe.utils.OSLog;

import de.greenrobot.dao.DaoException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Date;

public class FieldValue extends BaseEntity implements CryptoUtils.MD5StringGenerator {
    /**
     * Delivers the byte setters' change events to every registered listener; getItem and setItem
     * register the owning Item here.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private static final  String LOG_TAG = FieldValue.class.getSimpleName();
	private static final long serialVersionUID = -4204086736743959901L;

	private Long id;
    private String fieldName;
    private String typeGroup;
    private String type;
    private byte[] encUrl;
    private byte[] encJavaPath;
    private byte[] encStringContent;
    private String formFieldMapping;
    private String formFieldName;
    private long itemId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FieldValueDao myDao;

    private Item item;
    /**
     * Item id that the cached item was loaded or set for; when it no longer matches itemId,
     * getItem loads the item again.
     */
    private Long item__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    private transient String url;
    /**
     * Like url, caches the decrypted value; null means it must be decrypted on the next read.
     */
    private transient String javaPath;
    private transient String stringContent;
    // KEEP FIELDS END

    public FieldValue() {
    }

    public FieldValue(Long id) {
        this.id = id;
    }

    /**
     * Takes the encrypted bytes as stored; the plain-text caches stay empty until each getter
     * first runs.
     */
    public FieldValue(Long id, String fieldName, String typeGroup, String type, byte[] encUrl,
                      byte[] encJavaPath, byte[] encStringContent, String formFieldMapping, String formFieldName, long itemId,
                      Date modifiedDate) {
        this.id = id;
        this.fieldName = fieldName;
        this.typeGroup = typeGroup;
        this.type = type;
        this.encUrl = encUrl;
        this.encJavaPath = encJavaPath;
        this.encStringContent = encStringContent;
        this.formFieldMapping = formFieldMapping;
        this.formFieldName = formFieldName;
        this.itemId = itemId;
        this.modifiedDate = modifiedDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao stays null, which makes refresh() throw.
        myDao = daoSession != null ? daoSession.getFieldValueDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTypeGroup() {
        return typeGroup;
    }

    public void setTypeGroup(String typeGroup) {
        this.typeGroup = typeGroup;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getEncUrl() {
        return encUrl;
    }

    public void setEncUrl(byte[] encUrl) {
        this.encUrl = encUrl;
        // The old value is the cached plain text and the new value is this entity; a String never
        // equals the entity, so the event always fires. It fires before the cache is cleared, so
        // listeners still receive the previous text.
        changeSupport.firePropertyChange("setEncUrl", url, this);
        this.url = null;
    }


    public byte[] getEncJavaPath() {
        return encJavaPath;
    }

    public void setEncJavaPath(byte[] encJavaPath) {
        this.encJavaPath = encJavaPath;
        // Same order as setEncUrl: fire with the old cached text, then invalidate it.
        changeSupport.firePropertyChange("setEncJavaPath", javaPath, this);
        this.javaPath = null;
    }

    public byte[] getEncStringContent() {
        return encStringContent;
    }

    public void setEncStringContent(byte[] encStringContent) {
        this.encStringContent = encStringContent;
        // Same order as setEncUrl: fire with the old cached text, then invalidate it.
        changeSupport.firePropertyChange("setEncStringContent", stringContent, this);
        this.stringContent = null;
    }

    public String getFormFieldMapping() {
        return formFieldMapping;
    }

    public void setFormFieldMapping(String formFieldMapping) {
        this.formFieldMapping = formFieldMapping;
    }

    public String getFormFieldName() {
        return formFieldName;
    }

    public void setFormFieldName(String formFieldName) {
        this.formFieldName = formFieldName;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Throws when no session has been attached through __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public Item getItem() {
        long __key = this.itemId;
        // Loads only when nothing is cached or itemId changed since the last resolution, e.g.
        // cached for 5 and itemId now 7.
        if (item__resolvedKey == null || !item__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ItemDao targetDao = daoSession.getItemDao();
            Item itemNew = targetDao.load(__key);
            // Each load also registers the loaded item as a listener, so it receives this value's
            // change events.
            synchronized (this) {
                item = itemNew;
                item__resolvedKey = __key;
                addPropertyChangeListener(item);
            }
        }
        return item;
    }

    public void setItem(Item item) {
        if (item == null) {
            throw new DaoException("To-one property 'itemId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            // Unhooks the previous item, and removes the new one before adding it, so setting the
            // same item again leaves it registered once rather than twice.
            if (this.item != null) {
                removePropertyChangeListener(this.item);
            }
            removePropertyChangeListener(item);
            this.item = item;
            // Unboxes the item's Long id, so an item without an id fails here with a
            // NullPointerException.
            itemId = item.getId();
            item__resolvedKey = itemId;
            addPropertyChangeListener(item);
        }
    }

    // KEEP METHODS - put your custom methods here

    /**
     * Returns the clear content of the encUrl field
     */
    public String getUrl() throws CryptoException {
        // Decrypts once and keeps the result; setEncUrl clears it, so the next call decrypts the
        // new bytes.
        if (this.url == null) {
            this.url = CryptoUtils.decryptDataToString(this.getEncUrl(), this.getKey());
        }
        return url;
    }

    public void setUrl(String url) throws UnknownDeviceIdException, InvalidPasswordException {
        // Encrypts with this entity's key and stores through setEncUrl, which also drops the stale
        // cached text.
        this.setEncUrl(CryptoUtils.encryptStringToData(url, this.getKey()));
    }

    /**
     * Returns the clear content of the encJavaPath field
     */
    public String getJavaPath() throws CryptoException {
        // Decrypted once and cached until setEncJavaPath clears it.
        if (this.javaPath == null) {
            this.javaPath = CryptoUtils.decryptDataToString(this.getEncJavaPath(), this.getKey());
        }
        return javaPath;
    }

    public void setJavaPath(String javaPath) throws CryptoException {
        this.setEncJavaPath(CryptoUtils.encryptStringToData(javaPath, this.getKey()));
    }

    /**
     * Returns the clear content of the encStringContent field
     */
    public String getStringContent() throws CryptoException {
        // Decrypted once and cached until setEncStringContent clears it.
        if (this.stringContent == null) {
            this.stringContent = CryptoUtils.decryptDataToString(this.getEncStringContent(), this.getKey());
        }
        return stringContent;
    }

    public void setStringContent(String stringContent) throws UnknownDeviceIdException, InvalidPasswordException {
        this.setEncStringContent(CryptoUtils.encryptStringToData(stringContent, this.getKey()));
    }

    @Override
    public BaseEntity.PersistenceCallback getCallback() {
        // Delegates to the owning item's callback. If resolving the item throws a DaoException
        // because the entity is detached, the message is logged and null is returned, which
        // delete() and update() turn into their own exception.
        try {
            return getItem().getCallback();
        } catch (DaoException e) {
            OSLog.d(LOG_TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public String toString() {
        return "FieldValue [itemId=" + itemId + ", fieldName=" + fieldName + ", type=" + type
                + ", formFieldName=" + formFieldName + ", formFieldMapping=" + formFieldMapping + ", encUrl="
                + Arrays.toString(encUrl) + ", encJavaPath=" + Arrays.toString(encJavaPath)
                + ", encStringContent=" + Arrays.toString(encStringContent) + "]";
    }

    @Override
    public String getStringForMD5() {
        // Feeds the MD5 digest that merge compares. It leaves out id, itemId, typeGroup and
        // modifiedDate, so values that differ only in those produce equal digests.
        return "fieldName=" + fieldName + ", type=" + type
                + ", formFieldName=" + formFieldName + ", formFieldMapping=" + formFieldMapping + ", encUrl="
                + Arrays.toString(encUrl) + ", encJavaPath=" + Arrays.toString(encJavaPath)
                + ", encStringContent=" + Arrays.toString(encStringContent);
    }

    /**
     * Copies the other value's fields only when the MD5 digests differ, and reports whether it
     * did. The byte setters also fire change events and clear the caches. Example: two values
     * differing only in typeGroup give equal digests, so nothing is copied and false is returned.
     */
    public boolean merge(FieldValue fieldValue) {
        boolean updated = true;

        if(Arrays.equals(CryptoUtils.getMd5Digest(this),CryptoUtils.getMd5Digest(fieldValue))){
            updated = false;
        }

        if(updated){
            this.fieldName = fieldValue.fieldName;
            this.typeGroup = fieldValue.typeGroup;
            this.type = fieldValue.type;
            this.modifiedDate = fieldValue.modifiedDate;
            this.setEncUrl(fieldValue.getEncUrl());
            this.setEncJavaPath(fieldValue.getEncJavaPath());
            this.setEncStringContent(fieldValue.getEncStringContent());
            this.setFormFieldName(fieldValue.getFormFieldName());
            this.setFormFieldMapping(fieldValue.getFormFieldMapping());
            this.setType(fieldValue.getType());
        }
        return updated;
    }

    /**
     * Same digest check as merge(FieldValue), but the encrypted fields go through the two-argument
     * setters. So the source bytes must decrypt with this entity's key, and they are stored
     * re-encrypted under key.
     */
    public boolean merge(FieldValue fieldValue, byte[] key) {
        boolean updated = true;

        if(Arrays.equals(CryptoUtils.getMd5Digest(this),CryptoUtils.getMd5Digest(fieldValue))){
            updated = false;
        }

        if(updated){
            this.fieldName = fieldValue.fieldName;
            this.typeGroup = fieldValue.typeGroup;
            this.type = fieldValue.type;
            this.modifiedDate = fieldValue.modifiedDate;
            this.setEncUrl(fieldValue.getEncUrl(), key);
            this.setEncJavaPath(fieldValue.getEncJavaPath(), key);
            this.setEncStringContent(fieldValue.getEncStringContent(), key);
            this.setFormFieldName(fieldValue.getFormFieldName());
            this.setFormFieldMapping(fieldValue.getFormFieldMapping());
            this.setType(fieldValue.getType());
        }
        return updated;
    }

    @Override
    public String getEncryptDevice() {
        // Resolves the owning item first, so a detached entity throws DaoException here.
        return getItem().getEncryptDevice();
    }

    @Override
    public void setImage(Bitmap image) throws CryptoException {

    }

    /**
     * Decrypts the given bytes with this entity's getKey() and encrypts the result under key, so
     * the stored bytes end up under key rather than the entity's own key. Crypto failures are
     * rethrown unchecked as IllegalStateException.
     */
    public void setEncUrl(byte[] encUrl, byte[] key) {
        try {
            this.encUrl =  CryptoUtils.encryptData(CryptoUtils.decryptData(encUrl, getKey()), key);
        }
        catch (InvalidPasswordException e) {
            throw new IllegalStateException(e);
        }
        catch (UnknownDeviceIdException e) {
            throw new IllegalStateException(e);
        }

        // Reached only after re-encryption succeeded; on failure the field and its cache keep
        // their previous contents.
        changeSupport.firePropertyChange("setEncUrl", url, this);
        this.url = null;
    }

    /**
     * Same decrypt-then-re-encrypt path and exception wrapping as setEncUrl(byte[], byte[]).
     */
    public void setEncJavaPath(byte[] encJavaPath, byte[] key) {
        try {
            this.encJavaPath = CryptoUtils.encryptData(CryptoUtils.decryptData(encJavaPath, getKey()), key);
        }
        catch (InvalidPasswordException e) {
            throw new IllegalStateException(e);
        }
        catch (UnknownDeviceIdException e) {
            throw new IllegalStateException(e);
        }

        changeSupport.firePropertyChange("setEncJavaPath", javaPath, this);
        this.javaPath = null;
    }

    /**
     * Same decrypt-then-re-encrypt path and exception wrapping as setEncUrl(byte[], byte[]).
     */
    public void setEncStringContent(byte[] encontent, byte[] key) {
        try {
            this.encStringContent =  CryptoUtils.encryptData(CryptoUtils.decryptData(encontent, getKey()), key);
        }
        catch (InvalidPasswordException e) {
            throw new IllegalStateException(e);
        }
        catch (UnknownDeviceIdException e) {
            throw new IllegalStateException(e);
        }

        changeSupport.firePropertyChange("setEncStringContent", stringContent, this);
        this.stringContent = null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void delete() {
        // The callback comes from the owning item, so a detached entity fails here before anything
        // is deleted.
        if (getCallback() == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        getCallback().delete(this);
    }

    public void update() {
        // Saves through the item's callback rather than through this entity's own DAO.
        if (getCallback() == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        getCallback().save(this);
    }

    @Override
    public String getEntityId() {
        return "";
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    // KEEP METHODS END
}
