package com.solsanor.onesafe.crypto;

import android.os.Build;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.io.sync.CoordinationEvent;
import com.solsanor.onesafe.io.sync.CoordinationManager;
import com.solsanor.onesafe.io.sync.LocalFileHandle;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Base {@link KeyManager} impl
 */
public abstract class BaseKeyManager implements KeyManager {

    public static final byte[] SALT_FOR_EXPORT_KEY_GEN = {'S', 'A', 'L', 'T', '_', 'P', 'L', 'A', 'C', 'E', 'H',
            'O', 'L', 'D', 'E', 'R'};

    static final String CONFIG_DEVICE_ID = "CONF-DEV";
    static final byte[] CONFIG_KEY = {
            'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C',
            'E', 'H', 'O', 'L', 'D', 'E', 'R'
    };
    protected final String LOG_TAG = this.getClass().getSimpleName();
    protected NSDictionary mDataKeys = new NSDictionary();
    protected byte[] mMasterKey;
    protected PersistenceContext mPersistenceContext;
    protected byte[] mSalt;
    protected int mIterations;

    /**
     * default constructor
     *
     * @param context the persistence context the keys belong to
     */
    BaseKeyManager(PersistenceContext context) {
        this.mPersistenceContext = context;
    }

    /**
     * Generates the structure for keeping the key to save the information
     *
     * @param deviceId   UUID for this device
     * @param dataKey    data encryption key
     * @param keySalt    salt for the generated key
     * @param iterations cycle count around which this key is
     * @return essential information for the key
     */
    protected static NSDictionary initDataKey(String deviceId, byte[] dataKey, byte[] keySalt, int iterations) {

        NSDictionary data = new NSDictionary();
        data.put("device_description", Build.MODEL);
        data.put("device_type", Build.MANUFACTURER);
        data.put("device_userInterfaceIdiom", "Android");
        data.put("device_UUID", deviceId);
        data.put("enc_key", dataKey);
        data.put("iter_cnt", iterations);
        data.put("salt", keySalt);

        return data;
    }

    @Override
    public PersistenceContext getPersistenceContext() {
        return mPersistenceContext;
    }

    protected int getIterationsForKeyGen(PasswordType passwordType) {
        return passwordType != PasswordType.TriPinViewController ? CryptoUtils.DEFAULT_ITERATION_COUNT : CryptoUtils.TRIPIN_ITERATION_COUNT;
    }

    /**
     * Returns <code>true</code> if the user keys file exists.
     *
     * @return <code>true</code> if the user keys file exists.
     */
    public boolean hasUserKeysFile() {
        return getUserKeysFile().exists();
    }

    /**
     * Returns <code>true</code> if the specified dataKey is contained by the KeyService.
     *
     * @param dataKey A string key name.
     * @return <code>true</code> if the specified dataKey is contained in KeyService.dataKeys
     */
    @Override
    public boolean contains(String dataKey) {
        return mDataKeys.containsKey(dataKey);
    }

    /**
     * Attempt to encrypt the supplied keys with the specified encryptionKey and store them in
     * the user keys file.
     *
     * @param keys          The key dictionary to encrypt and save.
     * @param encryptionKey A key to use to encrypt the main data keys.
     * @return <code>true</code> if the keys were encrypted and saved.
     */
    protected boolean encryptAndSave(NSDictionary keys, byte[] encryptionKey) throws KeyManagerException {
        try {
            return encryptAndSave(getUserKeysFile(), keys, encryptionKey);
        } catch (OneSafeException e) {
            OSLog.e(LOG_TAG, "saveDataKeys: Exception occured while accessing user keys file.", e);
            throw new KeyManagerException("Unexpected IOException", e);
        }
    }

    /**
     * Attempt to encrypt the supplied keys with the specified encryptionKey and store them in
     * the supplied file.
     *
     * @param userKeysFile      The file in which to save the supplied keys.
     * @param keys              The key dictionary to encrypt and save.
     * @param encryptionKey     A key to use to encrypt the main data keys.
     * @return <code>true</code> if the data keys dictionary was encrypted (with the specified encryptionKey) and
     * saved.
     */
    protected boolean encryptAndSave(File userKeysFile, NSDictionary keys, byte[] encryptionKey) throws KeyManagerException {
        OSLog.w(LOG_TAG, "encryptAndSave:begin [{0}]", mPersistenceContext);
        if (encryptionKey == null) {
            throw new IllegalStateException("encryptionKey is null! User must authenticate before a save is possible.");
        }

        FileOutputStream fileOut = null;
        CoordinationEvent event = null;
        try {
            NSDictionary serializedDataKeys = mapAndEncrypt(keys, encryptionKey);

            if (userKeysFile.exists()) {
                event = CoordinationEvent.MODIFY;
            } else {
                event = CoordinationEvent.CREATE;
            }
            OSLog.d(LOG_TAG, "writing UserKeys file:[{0}] context:[{1}]", userKeysFile.getName(), mPersistenceContext);

            fileOut = new FileOutputStream(userKeysFile);
            PropertyListParser.saveAsXML(serializedDataKeys, fileOut);
        } catch (IOException e) {
            // a failed write is not reported to the coordination manager
            event = null;
            OSLog.e(LOG_TAG, "saveDataKeys: Exception occured during write operation.", e);
            throw new KeyManagerException("Unexpected IOException", e);
        } finally {

            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    OSLog.e(LOG_TAG, "IOException occurred while closing the Stream", e);
                }
            }

            if(event != null && CoordinationManager.contains(mPersistenceContext)) {
                CoordinationManager.getInstance(mPersistenceContext).notify(CoordinationManager.System.LOCAL, event,
                        new LocalFileHandle(mPersistenceContext, userKeysFile));
            }
        }

        OSLog.w(LOG_TAG, "encryptAndSave:complete [{0}]", mPersistenceContext);
        return true;
    }

    /**
     * Attempts to save the data keys file.
     *
     * @return <code>true</code> if the main data keys dictionary was encrypted and saved.
     */
    protected boolean saveDataKeys() throws KeyManagerException {
        return encryptAndSave(mDataKeys, mMasterKey);
    }

    /**
     * Removes all current data keys in memory.
     */
    @Override
    public void clear() {
        OSLog.i(LOG_TAG, "Clearing data keys");

        mDataKeys.clear();

        if (mMasterKey != null) {
            for (int i = 0; i < mMasterKey.length; i++) {
                mMasterKey[i] = 0;
            }
        }

        OSLog.i(LOG_TAG, "Clearing data keys complete");
    }

    /**
     * Returns true if data keys have been loaded.
     *
     * @return <code>true</code> if at least one data key is in memory
     */
    boolean isLoaded() {
        return mDataKeys.count() > 0;
    }

    protected byte[] generateMasterKey(byte[] password, byte[] salt, int iterations) {
        OSLog.d(LOG_TAG, "generateMasterKey:begin");

        byte[] masterKey = CryptoUtils.generateKey(salt, password, 256, iterations);

        OSLog.d(LOG_TAG, "generateMasterKey:complete");

        return masterKey;
    }

    /**
     * Generates a unique random data key.
     *
     * @param dataKeyId not used
     * @return the bytes of a random upper-case UUID
     */
    protected byte[] generateDataKey(String dataKeyId) {
        return StringUtils.getBytes(UUID.randomUUID().toString().toUpperCase());
    }

    protected byte[] generateExportKey(String salt, String password) {
        byte[] saltArray = SALT_FOR_EXPORT_KEY_GEN;
        if (salt != null) {
            saltArray = StringUtils.getBytes(salt);
        }
        return CryptoUtils.generateKey(saltArray, StringUtils.getBytes(password), 256, CryptoUtils.EXPORT_ITERATION_COUNT);
    }


    /**
     * Resets data (removes the user keys file).
     */
    @Override
    public void reset() {
        clear();

        if (!getUserKeysFile().delete()) {
            OSLog.e(LOG_TAG, "Error deleting UserKeys file : " + getUserKeysFile());
        }
    }

    /**
     * Returns a File reference to the user keys file.
     *
     * @return Returns a File reference to the user keys file.
     */
    protected abstract File getUserKeysFile();

    protected abstract NSDictionary loadDataKeys(byte[] passwordBytes) throws InvalidPasswordException;

    /**
     * @param serializedEncryptedKeys key object in xml storage format
     * @return decrypted contents of key entry
     */
    protected abstract NSDictionary mapAndDecrypt(NSDictionary serializedEncryptedKeys, byte[] encryptionKey)
            throws InvalidPasswordException;

    protected abstract NSDictionary mapAndEncrypt(NSDictionary keys, byte[] encryptionKey);
}
