/*
 * Reads and writes entities as XML property-list files under a per-context data directory, and
 * coordinates the side files that belong to them. createInstance picks a concrete adapter for an
 * entity class. Each adapter holds one root dictionary: load parses a file into it and then calls
 * mapTo, while persist calls mapFrom to fill it and then writes it out. Because of this, the typed
 * getters and put helpers are meant to be used only inside mapTo and mapFrom. Each create, modify
 * or delete can be reported to the CoordinationManager when the caller passes shouldNotify.
 */
package com.solsanor.onesafe.persistence.file;

import android.graphics.Bitmap;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.graphics.EntityImageLoader;
import com.solsanor.onesafe.graphics.ImageUtils;
import com.solsanor.onesafe.io.OsFileInfo;
import com.solsanor.onesafe.io.sync.CoordinationEvent;
import com.solsanor.onesafe.io.sync.CoordinationManager;
import com.solsanor.onesafe.io.sync.LocalFileHandle;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.EntityImage;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Concrete adapters supply the file name, the directory and the two mapping directions. This base
 * class supplies file I/O, notifications and typed access to the shared root dictionary.
 */
public abstract class PListAdapter {

    /**
     * Prototype adapters, used only for their supports check and as the class to instantiate;
     * built on the first call to getAdapters.
     */
    private static List<PListAdapter> adapters;
    /**
     * Taken from the runtime class, so log lines carry the concrete adapter's name rather than
     * this class's name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
    protected PersistenceContext persistenceContext;
    /**
     * Working state of the current load or persist; one adapter instance therefore handles one
     * entity's dictionary at a time.
     */
    private transient NSDictionary rootDict;
    private File rootPersistenceDirectory;
    protected ExecutorService executor;

    /**
     * Prototypes are checked in list order and the first whose supports accepts the class wins, so
     * CategoryAdapter takes precedence over ItemAdapter. A fresh instance is made by reflection,
     * which needs a public no-arg constructor. If construction or setup throws, the error is
     * logged and null is returned; null is also returned when no adapter supports the class.
     */
    public static PListAdapter createInstance(PersistenceContext persistenceContext, Class<?> clazz) {
        for (PListAdapter pListAdapter : getAdapters()) {
            if (pListAdapter.supports(clazz)) {
                PListAdapter instance = null;
                try {
                    instance = pListAdapter.getClass().newInstance();
                    // Every adapter shares the same root folder, RootUserDocument, under the
                    // context's data directory.
                    instance.setRootPersistenceDirectory(new File(persistenceContext.getDataDirectory(), "RootUserDocument"));
                    instance.setExecutor(AppUtils.getExecutorService());
                    instance.persistenceContext = persistenceContext;
                } catch (Exception e) {
                    OSLog.e("PListAdapter", e.getMessage());
                }
                return instance;
            }
        }
        return null;
    }

    /**
     * The list is built once and then reused; add new adapter types here, in priority order.
     */
    private static List<PListAdapter> getAdapters() {
        if (adapters == null) {
            adapters = new LinkedList<>();
            adapters.add(new CategoryAdapter());
            adapters.add(new ItemAdapter());
        }
        return adapters;
    }

    /*
     * Abstract methods
     */
    public abstract String getFileName(Object object);

    protected abstract File getPersistenceDirectory(Object object);

    public abstract void mapTo(Object object) throws CryptoException;

    public abstract void mapFrom(Object object, boolean shouldNotify) throws CryptoException;

    public abstract boolean supports(Class<?> clazz);

    /**
     * Resolves the name against the entity's own persistence directory and then delegates to the
     * File overload.
     */
    protected Bitmap loadImage(BaseEntity entity, String name, byte[] key) throws CryptoException {
        return loadImage(entity, new File(getPersistenceDirectory(entity), name), key);
    }

    /**
     * A missing file, or an IOException while reading, yields null rather than an exception; a
     * CryptoException from decryption propagates to the caller. The stream is closed in every
     * case.
     */
    protected Bitmap loadImage(BaseEntity entity, File imageFile, byte[] key) throws CryptoException {
        InputStream inputStream = null;
        Bitmap result = null;
        if (imageFile.exists()) {
            try {
                inputStream = new FileInputStream(imageFile);
                result = ImageUtils.loadAndDecryptImage(inputStream, key);
            } catch (IOException e) {
                OSLog.e(LOG_TAG, "Exception occurred while loading image", e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    OSLog.e(LOG_TAG, "IOException occurred while closing the Stream", e);
                }
            }
        }
        if (result == null) {
            OSLog.v(LOG_TAG, "loadImage() returned a null bitmap. path:[" + imageFile.getAbsolutePath() + "]");
        }
        return result;
    }

    /**
     * The event is chosen before any write: CREATE if the file is absent, MODIFY otherwise. When
     * the image holds an InputStream it is marshalled into the file directly. Otherwise its Bitmap
     * is encrypted into the file, and a thumbnail is also saved. CryptoException is rethrown as
     * is, and any other failure is wrapped in a RuntimeException.
     */
    protected void saveImage(BaseEntity entity, String name, byte[] key, boolean shouldNotify) throws CryptoException {
        File file = new File(getPersistenceDirectory(entity), name);
        CoordinationEvent event = file.exists() ? CoordinationEvent.MODIFY : CoordinationEvent.CREATE;
        OutputStream outputStream = null;
        try {

            if (entity.getImage() != null) {
                EntityImage image = entity.getImage();
                if (image.getInputStream() == null) {
                    Bitmap bitmap = image.getBitmap();
                    if (bitmap != null) {
                        outputStream = new FileOutputStream(file);
                        ImageUtils.saveAndEncryptImage(outputStream, bitmap, key);
                        try {
                            // A failed thumbnail is only logged, so the main image save still
                            // succeeds.
                            EntityImageLoader.saveAndEncryptThumbnail(entity, bitmap, key);
                        } catch (Exception e) {
                            OSLog.w(LOG_TAG, "Unable to keep the thumbnail of " + entity.getEntityId(), e);
                        }
                    }
                } else {
                    outputStream = new FileOutputStream(file);
                    image.setOutputStream(outputStream);
                    image.marshal();
                }
                if (shouldNotify) {
                    notify(event, file);
                }
            }
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception occurred during saveImage", e);
            if (e instanceof CryptoException) {
                throw (CryptoException) e;
            }
            throw new RuntimeException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                OSLog.e(LOG_TAG, "IOException occurred while closing the Stream", e);
            }
        }
        // Reached only when no exception was thrown, so after a failure the entity keeps its image
        // and the caller can retry.
        entity.setImage((EntityImage) null);
    }

    /**
     * The path is fixed when this is called, but directory status, modification time and size are
     * read from disk each time they are asked for, so they reflect later writes.
     */
    public OsFileInfo getFileInfo(Object object) {
        final File source = new File(getPersistenceDirectory(object), getFileName(object));
        return new OsFileInfo() {
            @Override
            public String getPath() {
                return source.getAbsolutePath();
            }

            @Override
            public boolean isDirectory() {
                return source.isDirectory();
            }

            @Override
            public long getLastModified() {
                return source.lastModified();
            }

            @Override
            public long getSize() {
                return source.length();
            }
        };
    }

    /**
     * Only the null-object check throws. Any failure after that returns false and is logged,
     * including a missing file, a parse error or an exception from mapTo.
     */
    public boolean load(Object object) throws Exception {
        if (object == null) {
            throw new IllegalArgumentException("Unable to load a null object!");
        }
        File file = new File(getPersistenceDirectory(object), getFileName(object));
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return load(inputStream, object);
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception thrown while loading the plist.", e);
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "IOException occurred while closing Stream", e);
            }
        }
    }

    /**
     * Replaces the root dictionary and then maps it into the object, so mapTo always sees the
     * freshly parsed data. A plist whose root is not a dictionary fails the cast with
     * ClassCastException.
     */
    public boolean load(InputStream inputStream, Object object) throws Exception {
        if (object == null) {
            throw new IllegalArgumentException("Unable to load a null object!");
        }
        if (inputStream == null) {
            throw new IllegalArgumentException("InputStream cannot be null!");
        }

        setRootDict((NSDictionary) PropertyListParser.parse(inputStream));
        mapTo(object);
        return true;
    }

    /**
     * Parses without touching this adapter's root dictionary or any entity, for callers that only
     * need the raw data.
     */
    public NSDictionary load(InputStream inputStream) throws Exception {
        if (inputStream == null) {
            throw new IllegalArgumentException("InputStream cannot be null!");
        }
        return (NSDictionary) PropertyListParser.parse(inputStream);
    }

    /*
     * Persist and load PList XML files.
     */
    public void persist(Object object, boolean shouldNotify) {
        OSLog.d(LOG_TAG, "persist-begin");
        File file = null;
        File partFile = null;
        OutputStream outputStream = null;
        CoordinationEvent event = null;
        try {
            File directory = getPersistenceDirectory(object);
            if (!directory.exists()) {
                // A new directory is announced at once, before the file is written, so this CREATE
                // is sent even if the later write fails.
                directory.mkdirs();
                if (shouldNotify) {
                    notify(CoordinationEvent.CREATE, directory);
                }
            }
            mapFrom(object, shouldNotify);
            file = new File(directory, getFileName(object));
            if (file.exists()) {
                event = CoordinationEvent.MODIFY;
            } else {
                event = CoordinationEvent.CREATE;
            }
            // written beside the file and renamed over it, so a failed write leaves the old file whole
            partFile = new File(directory, getFileName(object) + ".part");
            outputStream = new FileOutputStream(partFile);
            PropertyListParser.saveAsXML(getRootDict(), outputStream);
            // Closed before the rename so all bytes are on disk when the file takes the final
            // name; the later close in finally is then a no-op.
            outputStream.close();
            if (!partFile.renameTo(file)) {
                throw new IOException("Unable to replace " + file);
            }
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Unexpected Exception occurred that is not recoverable!", e);
            // a failed write is not announced to the coordination manager
            event = null;
            if (partFile != null) {
                partFile.delete();
            }
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                OSLog.e(LOG_TAG, "IOException occurred while closing the OutputStream", e);
            }
            // The event is sent for the final file, not the .part file, and only after success,
            // because the catch block clears it.
            if (event != null && shouldNotify) {
                notify(event, file);
            }
        }
        OSLog.d(LOG_TAG, "persist-complete");
    }

    /**
     * Has no effect when no CoordinationManager is registered for this context. Changes are always
     * reported as LOCAL events.
     */
    protected void notify(CoordinationEvent event, File file) {
        if (CoordinationManager.contains(persistenceContext)) {
            CoordinationManager.getInstance(persistenceContext).notify(CoordinationManager.System.LOCAL, event, new LocalFileHandle(persistenceContext, file));
        }
    }

    /**
     * Deletes the entity's main file, then every remaining entry in its directory, then the
     * directory itself, with one DELETE notification for each. Errors are logged and swallowed.
     * The directory delete only succeeds once it is empty, and the loop does not recurse into
     * subfolders.
     */
    public void remove(Object object, boolean shouldNotify) {

        OSLog.d(LOG_TAG, "remove:begin");
        try {
            File file = new File(getPersistenceDirectory(object), getFileName(object));
            if (file.exists()) {
                delete(file, shouldNotify);
            }
            File directory = getPersistenceDirectory(object);
            if (directory.exists()) {
                File[] files = directory.listFiles();
                for (File fileToDelete : files) {
                    if (fileToDelete.exists()) {
                        delete(fileToDelete, shouldNotify);
                    }
                }
                delete(directory, shouldNotify);
            }
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception delet", e);
        }
        OSLog.d(LOG_TAG, "remove:complete");
    }

    /**
     * The DELETE notification is sent whether or not file.delete succeeded; the boolean result
     * tells the caller which.
     */
    private boolean delete(File file, boolean shouldNotify) {
        boolean deleted = file.delete();
        if (shouldNotify) {
            notify(CoordinationEvent.DELETE, file);
        }
        return deleted;
    }

    /**
     * Returns false both when the file did not exist and when the delete failed.
     */
    protected boolean removeFile(BaseEntity entity, String fileName, boolean shouldNotify) {
        boolean deleted = false;
        File directory = getPersistenceDirectory(entity);
        File file = new File(directory, fileName);
        if (file.exists()) {
            deleted = delete(file, shouldNotify);
        }
        return deleted;
    }

    /*
     * Utility methods for getting and setting data from the rootDict.
     */
    protected Float getOrder() {
        return getFloatValue("ORDER");
    }

    protected void setOrder(Float order) {
        put("ORDER", order);
    }

    protected String getEncryptDevice() {
        return getStringValue("ENCRYPT_DEVICE");
    }

    protected void setEncryptDevice(String encryptDevice) {
        put("ENCRYPT_DEVICE", encryptDevice);
    }

    protected String getObjectType() {
        return getStringValue("class");
    }

    protected void setObjectType(String objectType) {
        put("class", objectType);
    }

    /**
     * Created lazily, so put works before any load. After load it holds the parsed dictionary
     * until setRootDict replaces it.
     */
    protected NSDictionary getRootDict() {
        if (rootDict == null) {
            rootDict = new NSDictionary();
        }
        return rootDict;
    }

    protected void setRootDict(NSDictionary value) {
        rootDict = value;
    }

    protected Boolean getBooleanValue(String key) {
        return getBooleanValue(getRootDict(), key);
    }

    /**
     * Every typed getter returns null when the key is missing, and throws ClassCastException when
     * the stored object has a different plist type.
     */
    protected Boolean getBooleanValue(NSDictionary dict, String key) {
        NSNumber booleanNum = (NSNumber) dict.objectForKey(key);
        if (booleanNum != null) {
            return booleanNum.boolValue();
        } else {
            return null;
        }
    }

    protected Float getFloatValue(String key) {
        return getFloatValue(getRootDict(), key);
    }

    /**
     * Any NSNumber is accepted and converted, so an integer stored as 3 reads back as 3.0f.
     */
    protected Float getFloatValue(NSDictionary dict, String key) {
        NSNumber floatNum = (NSNumber) dict.objectForKey(key);
        if (floatNum != null) {
            return floatNum.floatValue();
        } else {
            return null;
        }
    }

    protected Integer getIntValue(String key) {
        return getIntValue(getRootDict(), key);
    }

    protected Integer getIntValue(NSDictionary dict, String key) {
        NSNumber numStr = (NSNumber) dict.objectForKey(key);
        if (numStr != null) {
            return numStr.intValue();
        } else {
            return null;
        }
    }

    protected String getStringValue(String key) {
        return getStringValue(getRootDict(), key);
    }

    /**
     * Uses toString, so any stored type is accepted, not only strings; a number comes back as its
     * text form.
     */
    protected String getStringValue(NSDictionary dict, String key) {
        NSObject objectStr = dict.objectForKey(key);
        if (objectStr != null) {
            return objectStr.toString();
        } else {
            return null;
        }
    }

    protected Date getDateValue(String key) {
        return getDateValue(getRootDict(), key);
    }

    /**
     * Falls back only when the key is missing. A non-date value still fails the cast.
     */
    protected Date getDateValue(String key, Date defaultDate) {
        Date date = getDateValue(getRootDict(), key);
        return (date != null) ? date : defaultDate;
    }

    protected Date getDateValue(NSDictionary dict, String key) {
        Date date = null;
        NSDate dateObj = (NSDate) dict.objectForKey(key);
        if (dateObj != null) {
            date = dateObj.getDate();
        }
        return date;
    }

    protected boolean containsKey(String key) {
        return containsKey(key, getRootDict());
    }

    protected boolean containsKey(String key, NSDictionary dic) {
        return dic.containsKey(key);
    }

    protected byte[] getData(String key) {
        return getData(getRootDict(), key);
    }

    protected byte[] getData(NSDictionary dict, String key) {
        byte[] bytes = null;
        NSData data = (NSData) dict.objectForKey(key);
        if (data != null) {
            bytes = data.bytes();
        }
        return bytes;
    }

    protected NSObject[] getNSObjectArray(String key) {
        return getNSObjectArray(getRootDict(), key);
    }

    /**
     * Returns an empty array rather than null when the key is missing, so callers can loop without
     * a null check.
     */
    protected NSObject[] getNSObjectArray(NSDictionary dict, String key) {
        NSObject[] result = new NSObject[0];
        NSObject nsobjectArray = dict.objectForKey(key);
        if (nsobjectArray != null) {
            NSArray nsArray = (NSArray) nsobjectArray;
            result = nsArray.getArray();
        }
        return result;
    }

    /**
     * Unlike the typed overloads below, this one does not filter out null.
     */
    protected void put(String key, NSObject v) {
        getRootDict().put(key, v);
    }

    /**
     * The typed overloads skip null, so passing null leaves any existing value for the key in
     * place instead of clearing it; call remove(String) to clear a key.
     */
    protected void put(String key, String v) {
        if (v != null) {
            getRootDict().put(key, v);
        }
    }

    protected void put(String key, Integer v) {
        if (v != null) {
            getRootDict().put(key, v.intValue());
        }
    }

    protected void put(String key, Float v) {
        if (v != null) {
            getRootDict().put(key, v.floatValue());
        }
    }

    protected void put(String key, Long v) {
        if (v != null) {
            getRootDict().put(key, v.longValue());
        }
    }

    protected void put(String key, Double v) {
        if (v != null) {
            getRootDict().put(key, v.doubleValue());
        }
    }

    protected void put(String key, Boolean v) {
        if (v != null) {
            getRootDict().put(key, v.booleanValue());
        }
    }

    protected void put(String key, Date v) {
        if (v != null) {
            getRootDict().put(key, v);
        }
    }

    protected void put(String key, byte[] v) {
        if (v != null) {
            getRootDict().put(key, v);
        }
    }

    /**
     * Removes a key from the root dictionary; it shares its name with remove(Object, boolean),
     * which deletes files.
     */
    protected void remove(String key) {
        getRootDict().remove(key);
    }

    /*
     * Utility methods for mapping PList data.
     */
    protected Integer mapBooleanToInteger(Boolean bool) {
        if (bool != null && bool) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Null and false give "N"; only true gives "Y".
     */
    protected String mapBooleanToString(Boolean bool) {
        String strValue = "N";
        if (bool != null && bool) {
            strValue = "Y";
        }
        return strValue;
    }

    /**
     * Only an exact "Y" is true. "y", "N", an empty string or null all give false.
     */
    protected Boolean mapStringToBoolean(String str) {
        Boolean bool = false;
        if (StringUtils.hasLength(str)) {
            bool = (str.equals("Y")) ? true : false;
        }

        return bool;
    }

    /**
     * Strictly positive numbers are true, so 1 and 5 give true, while 0, -1 and null give false.
     */
    protected Boolean mapIntegerToBoolean(Integer num) {
        Boolean bool = false;
        if (num != null) {
            bool = num > 0 ? true : false;
        }
        return bool;
    }

    /**
     * Set by createInstance to RootUserDocument under the context's data directory; subclasses
     * resolve their persistence directories from it.
     */
    protected File getRootPersistenceDirectory() {
        return rootPersistenceDirectory;
    }

    protected void setRootPersistenceDirectory(File value) {
        rootPersistenceDirectory = value;
    }

    protected ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Assigned by createInstance from AppUtils.getExecutorService(); subclasses read it through
     * getExecutor.
     */
    protected void setExecutor(ExecutorService value) {
        executor = value;
    }

    /**
     * Entity-specific image and attachment handling that each concrete adapter must implement; the
     * protected loadImage, saveImage and removeFile helpers above work against its persistence
     * directory.
     */
    public abstract Bitmap loadImage(BaseEntity entity) throws CryptoException;

    public abstract void saveImage(BaseEntity entity, boolean shouldNotify) throws CryptoException;

    public abstract void saveAttachment1(BaseEntity entity, Attachment attachment, boolean shouldNotify) throws CryptoException;

    public abstract void saveAttachment1(BaseEntity entity, Attachment attachment, boolean shouldNotify, byte[] key) throws CryptoException;

    public abstract void saveAttachment2(BaseEntity entity, Attachment attachment, boolean shouldNotify) throws CryptoException;

    public abstract Attachment loadAttachment1(BaseEntity entity) throws CryptoException;

    public abstract Attachment loadAttachment2(BaseEntity entity) throws CryptoException;

}
