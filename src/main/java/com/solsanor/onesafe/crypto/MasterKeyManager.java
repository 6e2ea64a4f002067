/*
 * Keeps the per-device data keys in mDataKeys and stores them in the UserKeys file, each one
 * encrypted under a master key derived from the password, this installation's device id as salt,
 * and an iteration count. authenticate derives the master key and decrypts the file into memory;
 * applyPassword re-derives the master key and rewrites the file. getKey, export, exportShare and
 * both merge methods work only on the in-memory map, so they need a successful authenticate, or
 * applyPassword at first setup, before they have keys. export and exportShare encrypt keys under
 * an export key, and merge decrypts such a dictionary back and saves it.
 */
package com.solsanor.onesafe.crypto;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.install.Installation;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Primary {@link KeyManager} implementation
 * @see KeyManager
 */
public class MasterKeyManager extends BaseKeyManager {
    
    /**
     * Fires a "MERGE" event, with the device id as the new value, only after merge(String, byte[])
     * has saved successfully.
     */
    protected PropertyChangeSupport changeSupport;

	/**
	 * Create and instantiate the {@link MasterKeyManager} for the specified keys file
	 * @param persistenceContext {@link PersistenceContext} to use when managing keys for processing
	 */
	MasterKeyManager(PersistenceContext persistenceContext) {
		super(persistenceContext);
		
		PasswordManager pm = DefaultPasswordManager.getInstance();
		// Using the device id as salt means the same password yields a different master key on
		// each installation.
		mSalt = Installation.getInstance().getDeviceId().getBytes();
		mIterations = getIterationsForKeyGen(pm.getPasswordType());
		changeSupport = new PropertyChangeSupport(this);
	}

	
	/**
	 * Add a {@link PropertyChangeListener} notified of merged device keys
	 */
	void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}
	
	/**
	 * Remove a previously added {@link PropertyChangeListener}
	 */
	void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
	}
	
	
	@Override
	public void authenticate(byte[] password, PasswordType passwordType) throws InvalidPasswordException, KeyManagerException {
		
		// Derives the master key with the stored iteration count and decrypts the file; if
		// loadDataKeys throws, none of the steps below run.
		mIterations = getIterationsForKeyGen(passwordType);
		mMasterKey = generateMasterKey(password, mSalt, mIterations);
		mDataKeys = loadDataKeys(mMasterKey);


		boolean sync = false;
		
		//Check changed iteration count
		int iter = ApplicationPreferences.getPendingIterationCount();
		if (iter > 0) {
			mIterations = iter;
			mMasterKey = generateMasterKey(password, mSalt, mIterations);
			sync = true;
		}
		final Installation.DeviceID deviceId = Installation.getInstance().getDeviceId();
		// A missing key for this device is generated and saved at once; that save already uses the
		// new master key, so sync is cleared to avoid a second write.
		if (!mDataKeys.containsKey(deviceId.toString())) {
			mDataKeys.put(deviceId.toString(), generateDataKey(deviceId.toString()));
			if (!saveDataKeys()) {
				OSLog.e(LOG_TAG, "Unable to save dataKeys file!");
			} else {
				sync = false;
			}
		}

		// The pending count becomes the stored count only once the keys are written with it.
		// Example: iter 20000, device key present, save succeeds, so the count is set to 20000; if
		// that save fails, it is not set.
		if (sync && !saveDataKeys()) {
			OSLog.e(LOG_TAG, "Unable to save dataKeys file!");
		} else if (iter > 0) {
			ApplicationPreferences.setIterationCount(iter);
		}		
	}

	@Override
	public boolean applyPassword(byte[] password, PasswordType passwordType) throws KeyManagerException {
		// Without loaded keys, a password may only be set when no UserKeys file exists yet, the
		// first-setup case, where a fresh data key for this device is added; otherwise rewriting
		// would discard keys that were never read.
		if (!isLoaded()) {
			if (hasUserKeysFile()) {
				OSLog.w(LOG_TAG, "can't rewrite UserKeys file without login");
				throw new AuthenticationException("Unable to write UserKeys file without authentication.");
            }

            final Installation.DeviceID deviceId = Installation.getInstance().getDeviceId();
            mDataKeys.put(deviceId.toString(), generateDataKey(deviceId.toString()));
		}
		mIterations = getIterationsForKeyGen(passwordType);
		// The result of applyPassword is whether the file was written with the new master key.
		mMasterKey = generateMasterKey(password, mSalt, mIterations);
		return saveDataKeys();
	}

	@Override
	public byte[] getKey(String deviceId) throws UnknownDeviceIdException {

        if (null == deviceId) {
            throw new UnknownDeviceIdException("DeviceID cannot be null!");
        }

		// This id maps to the fixed CONFIG_KEY, which is never held in mDataKeys.
		if (deviceId.equals("CONF-DEV")) {
			return CONFIG_KEY;
		}
		byte[] key = null;
		
		NSData value = (NSData)mDataKeys.objectForKey(deviceId);
		if (value == null) {
			throw new UnknownDeviceIdException("No Key found for specified Encrypt Device: " + deviceId);
		} else {
			key = value.bytes();
		}

		return key;
	}

	@Override
	public byte[] getKey(String deviceId, byte[] password,
			PasswordType passwordType) throws UnknownDeviceIdException, InvalidPasswordException {
		
		// The password is ignored; the key comes from the in-memory map, so this needs a prior
		// authenticate.
		return this.getKey(deviceId);
	}

	@Override
	protected NSDictionary loadDataKeys(byte[] mk) throws InvalidPasswordException {
		OSLog.v(LOG_TAG, "loadDataKeys:begin");
		NSDictionary dataKeys = new NSDictionary();
		dataKeys.clear();
		InputStream dataKeysStream = null;
		try {
			if (hasUserKeysFile()) {
				// load the cached keys into data structure			
				File userKeys = getUserKeysFile();
				dataKeysStream = new FileInputStream(userKeys);
				// Parse or I/O failures fall into the generic catch below and surface as
				// InvalidPasswordException too, so callers cannot tell a corrupt file from a wrong
				// password.
				dataKeys = mapAndDecrypt((NSDictionary) PropertyListParser.parse(dataKeysStream), mk);
			} else {
				throw new InvalidPasswordException("Unable to locate UserKeys file!");
			}
		} catch (InvalidPasswordException e) {
			OSLog.w(LOG_TAG, "loadDataKeys: failed to decrypt with supplied password");
			// pass up the stack
			throw e;
		} catch (Exception e) {
			OSLog.e(LOG_TAG, "loadDataKeys: Exception occurred!", e);
			throw new InvalidPasswordException("Unable to read UserKeys file!");
		} finally {
			try {
				if (dataKeysStream != null) {
					dataKeysStream.close();
				}
			} catch (IOException e) {
				OSLog.e(LOG_TAG, "IOException occurred while closing the Stream", e);
			}
		}
		OSLog.v(LOG_TAG, "loadDataKeys:complete");
		return dataKeys;
	}

	/**
	 * Obtain the previous userkeys file location
	 * @return File location of the previous userkeys file
	 */
	private File getOldUserKeysDir() {
		// Old location under FileContextDefault/UserKeys, the same path
		// KeyManagerFactory.isInitialized checks; the directory is created as a side effect.
		File filesDir = new File(OneSafe.getAppContext().getFilesDir(), "FileContextDefault");
		File userKeysDir = new File(filesDir, "UserKeys");
		if (!userKeysDir.exists()) {
			userKeysDir.mkdirs();
		}
		return userKeysDir;
	}
	
	/**
	 * Obtain the previous userkeys File
	 * @return File location of the previous userkeys File
	 */
	private File getOldUserKeysFile() {
		
		return new File(getOldUserKeysDir(), "keys");
	}

	
	/**
	 * Obtain the current or previous userkeys File
	 * @return previous userkeys File if only that one exists, otherwise the current userkeys File
	 * @see #getUserKeysDir()
	 */
	@Override
	protected File getUserKeysFile() {
		// check new location
		File userKeysFile = new File(getUserKeysDir(), "keys");
		// The new location wins; the old file is used only when the new one is missing and the old
		// one exists. With neither present, the new-location path is returned.
		if (!userKeysFile.exists()) {
			File oldUserKeysFile = getOldUserKeysFile();
			if (oldUserKeysFile.exists()) {
				userKeysFile = oldUserKeysFile;
			}
		}
		return userKeysFile;
	}
	
	/**
	 * @see BaseKeyManager#mapAndDecrypt(NSDictionary, byte[])
	 */
	@Override
	protected NSDictionary mapAndDecrypt(NSDictionary dataKeys, byte[] mKey) throws InvalidPasswordException {
		OSLog.v(LOG_TAG, "mapAndDecrypt:begin");
		NSDictionary dkd = new NSDictionary();
		String[] keys = dataKeys.allKeys();
		byte[] decrypted;
		// There is no password check beyond the decrypted content: a correctly decrypted data key
		// is UUID text, and entries that do not parse as a UUID are counted as invalid.
		int invalid = 0;
		
		for (String key : keys) {
			decrypted = CryptoUtils.decryptData(((NSData) dataKeys.objectForKey(key)).bytes(), mKey);
			dkd.put(key, decrypted);
			//password validation
			try {
				String uuidToTest = new String(decrypted, StandardCharsets.UTF_8);
				UUID.fromString(uuidToTest);
			} catch (IllegalArgumentException e)
			{
				invalid++;
			}
		}
		// At least one entry must parse. Example: 3 entries with 2 invalid gives 1, which is
		// accepted; all 3 invalid gives 0, which throws, as does an empty file. Invalid entries
		// are still kept in the result.
		if ((dkd.allKeys().length - invalid) < 1) {
			throw new InvalidPasswordException();
		}
	
		OSLog.v(LOG_TAG, "mapAndDecrypt:complete");
		return dkd;

	}
	
	/**
	 * @see BaseKeyManager#mapAndEncrypt(com.dd.plist.NSDictionary, byte[])
	 */
	@Override
	protected NSDictionary mapAndEncrypt(NSDictionary dk, byte[] mKey) {
		OSLog.v(LOG_TAG, "mapAndEncrypt:begin");
		NSDictionary eDataKeys = new NSDictionary();
		String[] keys = dk.allKeys();
		byte[] encrypted;

		for (String key : keys) {
			NSData nsData = (NSData)dk.objectForKey(key);
			// Entries without NSData bytes are skipped and logged, so they are not written.
			if (nsData == null) {
				OSLog.w(LOG_TAG, "data key for deviceID: " + key + " not found.");
			} else {
				byte[] dataKey = nsData.bytes();
				encrypted = CryptoUtils.encryptData(dataKey, mKey);
				if (encrypted == null) {
					OSLog.w(LOG_TAG, "Failed to encrypt dataKey for DeviceId: " + key);
				}
				eDataKeys.put(key, encrypted);
			}
		}
		OSLog.v(LOG_TAG, "mapAndEncrypt:complete");
		return eDataKeys;
	}
	
	/**
	 * @see BaseKeyManager#export(String)
	 */
	@Override
	public NSDictionary export(String backupId) {
		OSLog.d(LOG_TAG, "export:begin");
		NSDictionary export = new NSDictionary();
        // The export key is derived from backupId alone, with a null password; only NSData entries
        // are copied, each encrypted under that key.
        byte[] exportKey = generateExportKey(null, backupId);
		NSObject object;
		byte[] exportedKey;
        for (String key : mDataKeys.allKeys()) {
            object = mDataKeys.objectForKey(key);
            if (object != null && object instanceof NSData) {
                exportedKey = ((NSData) object).bytes();
                exportedKey = CryptoUtils.encryptData(exportedKey, exportKey);
                export.put(key, exportedKey);
            }
        }
		
		OSLog.d(LOG_TAG, "export:complete");
		return export;
	}

    public NSDictionary exportShare(byte[] exportKey,  List<Item> items) {
        OSLog.d(LOG_TAG, "export:begin");
        NSDictionary export = new NSDictionary();
        NSObject object;
        byte[] exportedKey;
        // Only keys whose device id matches some item's encrypt device are exported; several items
        // from one device write the same entry once more.
        for (String key : mDataKeys.allKeys()) {
            for  (Item item : items) {
                if (item.getEncryptDevice() != null && item.getEncryptDevice().equals(key)) {
                    object = mDataKeys.objectForKey(key);
                    if (object != null && object instanceof NSData) {
                        exportedKey = ((NSData) object).bytes();
                        exportedKey = CryptoUtils.encryptData(exportedKey, exportKey);
                        export.put(key, exportedKey);
                    }
                }
            }
        }
        // A single device's key goes under "key"; with several, each keeps its device id, which merge keeps
        if (export.count() == 1) {
            // Example: items all from device A give one entry, renamed to "key"; items from A and
            // B keep "A" and "B".
            export.put("key", export.remove(export.allKeys()[0]));
        }

        OSLog.d(LOG_TAG, "export:complete");
        return export;
    }
	
	@Override
	public boolean merge(NSDictionary backup, String deviceId, String password, String backupId) throws InvalidPasswordException, OneSafeException {
		OSLog.d(LOG_TAG, "merge:begin");
		byte[] dataKey = null;
        // Each entry is decrypted with an export key from the password and backupId. A non-NSData
        // entry aborts with false before saving; entries handled before it stay in mDataKeys but
        // are not written.
        byte[] exportKey = generateExportKey(password, backupId);
		NSObject no;
		for (String key : backup.allKeys()) {
			no = backup.objectForKey(key);
			if (no != null && no instanceof NSData) {
				dataKey = ((NSData) no).bytes();
				dataKey = CryptoUtils.decryptData(dataKey, exportKey);
			} else {
				OSLog.e(LOG_TAG, "Device Key is not readable");
				return false;
			}
            // a shared key is stored under "key" and belongs to the given device
            if (key != null && key.equals("key")) {
                key = deviceId;
            }
			// On a conflict the key from the backup replaces the existing one.
			if (mDataKeys.containsKey(key)) {
				if (!Arrays.equals(((NSData)mDataKeys.objectForKey(key)).bytes(), dataKey)) {
					OSLog.w(LOG_TAG, "Conflicting DataKeys found! Overwriting existing with the one from the backup!");
					mDataKeys.put(key, dataKey);
				}
			} else {
				mDataKeys.put(key, dataKey);
				OSLog.d(LOG_TAG, "Adding new deviceId: " + key);
			}
		}

		//Save data and return
		if (!saveDataKeys()) {
			OSLog.e(LOG_TAG, "Unable to save dataKeys file!");
			return false;
		}
		
		OSLog.d(LOG_TAG, "merge:complete");
		return true;
	}
	
	/**
	 * Holds the lock on mDataKeys for the whole update. When the keys are not loaded, nothing is
	 * merged or saved, yet it still returns true.
	 */
	boolean merge(String deviceId, byte[] dataKey) throws KeyManagerException {
		OSLog.d(LOG_TAG, "merge - deviceId:[{0}]", deviceId);
		synchronized (mDataKeys) {
			if (isLoaded()) {
				if (mDataKeys.containsKey(deviceId)) {
					if (!Arrays.equals(((NSData)mDataKeys.objectForKey(deviceId)).bytes(), dataKey)) {
						OSLog.w(LOG_TAG, "Conflicting DataKeys found! Overwriting existing with the one from the import!");
						mDataKeys.put(deviceId, dataKey);
					}
				} else {				
					mDataKeys.put(deviceId, dataKey);
					OSLog.d(LOG_TAG, "Adding new deviceId: " + deviceId);
				}
				// The listener event is fired only after the file has been written.
				if (!saveDataKeys()) {
					OSLog.e(LOG_TAG, "Unable to save dataKeys file!");
					return false;
				}
                changeSupport.firePropertyChange("MERGE", null, deviceId);
			}
		}
		OSLog.d(LOG_TAG, "merge:complete");
		return true;
	}
	
	@Override
	public void clear() {
		byte[] temp = null;
		NSObject object;
		// Writes zeros into the array returned by bytes() for each NSData entry before the base
		// class clears its state.
		for (String key : mDataKeys.allKeys()) {
			object = mDataKeys.objectForKey(key);
			if (object != null && object instanceof NSData) {
				temp = ((NSData) object).bytes();
				for (int i = 0; i < temp.length; i++) {
					temp[i] = (byte) 0;
				}
			}
		}		
		
		super.clear();
	}
	
	@Override
	public DeviceKeyInformation getKeyInformation(String deviceId) throws UnknownDeviceIdException {
		byte[] key = null;	
		NSData value = (NSData)mDataKeys.objectForKey(deviceId);
		if (value == null) {
			throw new UnknownDeviceIdException("No Key found for specified Encrypt Device: " + deviceId);
		} else {
			key = value.bytes();
		}

		// The key information is built from the data key together with this manager's salt and
		// current iteration count.
		return new DeviceKeyInformation(initDataKey(deviceId, key, mSalt, mIterations));
	}
	
	@Override
	public File getUserKeysDir() {
		
		// The current location sits directly under the app files directory and is created if
		// missing.
		File userKeysDir = new File(OneSafe.getAppContext().getFilesDir(), "UserKeys");
		if (!userKeysDir.exists()) {
			userKeysDir.mkdirs();
		}
		return userKeysDir;
	}

	
	/**
	 * Obtain the password iteration count, used for key generation
	 * @param passwordType {@link PasswordType} used
	 * @return integer specifying the number of password iterations
	 */
	@Override
	protected int getIterationsForKeyGen(PasswordType passwordType) {
		// The count is read from preferences for the given password type, so a change of type can
		// change the derived master key.
		return ApplicationPreferences.getIterationCount(passwordType);
	}
	
	protected List<String> getKnownDeviceIds() {
		
		// Arrays.asList gives a fixed-size list: callers cannot add or remove ids through it.
		return Arrays.asList(mDataKeys.allKeys());
	}
}
