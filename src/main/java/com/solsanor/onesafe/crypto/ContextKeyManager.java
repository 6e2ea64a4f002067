/*
 * Manages the per-device data keys of one persistence context. Each key is kept as a plist file
 * named after its device ID in a "contextKeys" directory, and that file's "enc_key" entry is
 * encrypted with a master key derived from a password, a salt and an iteration count. Lookups try
 * the master key manager from KeyManagerFactory first and then the key files on disk, and keys
 * decrypted from disk are merged back into the master key manager. authenticate and applyPassword
 * replace mMasterKey, mSalt and mIterations, which merge, loadKeyFromDisk and encryptKnownKeys
 * then use. Device IDs whose file failed to decrypt are remembered, so later password-less lookups
 * fail at once until a password-based getKey succeeds for them.
 */
package com.solsanor.onesafe.crypto;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.install.Installation;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ContextKeyManager extends BaseKeyManager {

	/**
	 * Seeds the salt from a random UUID string and sets the default iteration count, so merge can
	 * build key entries even before authenticate or applyPassword has run.
	 */
	ContextKeyManager(PersistenceContext aPersistenceContext) {
		super(aPersistenceContext);
        this.mSalt = StringUtils.getBytes(UUID.randomUUID().toString());
        this.mIterations = CryptoUtils.DEFAULT_ITERATION_COUNT;
	}

	/**
	 * Holds the device IDs whose key file could not be decrypted with the current master key.
	 * loadKeyFromDisk adds to it, and a successful password-based getKey removes from it.
	 */
	private List<String> failedToDecryptKeys = new ArrayList<>();

	/**
	 * Returns the raw "enc_key" bytes stored under the device ID in a dictionary keyed by device
	 * ID. Returns null when either the device entry or its "enc_key" entry is absent.
	 */
	private static byte[] _getKey(String deviceIDStr, NSDictionary keyData) {
		NSDictionary deviceDict = (NSDictionary) keyData.objectForKey(deviceIDStr);
		if(deviceDict != null) {
			NSData key = (NSData) deviceDict.objectForKey("enc_key");
			if(key != null) {
				return key.bytes();
			}
		}
		return null;
	}

    /**
     * Resolves a key without a password, in this order: a null ID is rejected, "CONF-DEV" gets
     * CONFIG_KEY, then the master key manager is asked, then the device's file is decrypted with
     * mMasterKey. If every step finds nothing, UnknownDeviceIdException is thrown.
     */
    @Override
    public byte[] getKey(String aDeviceIdStr)
            throws UnknownDeviceIdException, InvalidPasswordException {
        if (aDeviceIdStr == null) {
            throw new UnknownDeviceIdException("DeviceID cannot be null!");
        }

        if (aDeviceIdStr.equals("CONF-DEV")) {
            return CONFIG_KEY;
        }

        byte[] key = null;

        // First Attempt to retrieve from Master Key Manager
        try {
            // An unknown ID in the master key manager is only logged and treated as not found.
            // InvalidPasswordException still propagates to the caller.
            key = KeyManagerFactory.getMasterKeyManager().getKey(aDeviceIdStr);
        } catch (UnknownDeviceIdException e) {
            OSLog.w(LOG_TAG, "Unknown Device Id in Master Key Manager: " + aDeviceIdStr);
        }

        if (key != null) {
            // If there is no user keys file, then create one
            File aFile = this.getUserKeysFile(aDeviceIdStr);
            // A file is written only when none exists yet, so an existing file encrypted under
            // another master key is left untouched. If the merge fails, that is logged and the key
            // is still returned.
            if (!aFile.exists()) {
                try {
                    merge(aDeviceIdStr, key, mDataKeys);
                } catch (KeyManagerException e) {
                    OSLog.e(LOG_TAG, "saveDataKeys: Exception occured while performing a merge", e);
                }
            }
        } else if (loadKeyFromDisk(aDeviceIdStr, this.mMasterKey)) {
            key = _getKey(aDeviceIdStr, mDataKeys);
        }

        if (key == null) {
            throw new UnknownDeviceIdException("No Key found for specified Encrypt Device: " + aDeviceIdStr);
        }

        return key;
    }

	/**
	 * The public form always passes afterLoad as true, so a successful unlock also starts
	 * importing the keys of other devices.
	 */
	@Override
	public byte[] getKey(String deviceIdStr, byte[] password, PasswordType pwdType) throws UnknownDeviceIdException, InvalidPasswordException {
        return getKey(deviceIdStr, password, pwdType, true);
	}

    /**
     * Derives a master key from the password, using the iteration count and salt stored in the
     * file when it has them. It then decrypts the file, caches the entry in mDataKeys and merges
     * the key into the master key manager. The derived key is kept only locally and does not
     * replace mMasterKey. InvalidPasswordException is rethrown, while other exceptions are logged
     * and leave decryptKey null, which ends in UnknownDeviceIdException.
     */
    private synchronized byte[] getKey(String deviceIdStr, byte[] password, PasswordType pwdType, boolean afterLoad) throws UnknownDeviceIdException, InvalidPasswordException {
        int iterCnt = this.getIterationsForKeyGen(pwdType);

        byte[] masterKey = null;
        byte[] decryptKey = null;
        File aFile = this.getUserKeysFile(deviceIdStr);

        if(aFile.exists()) {
            InputStream inStream = null;
            try {
                inStream = new FileInputStream(aFile);

                NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(inStream);
                // Falls back to the password type's iteration count for files written without
                // "iter_cnt".
                int iterations = iterCnt;

                // Extract saved Iter Cnt if it exists
                if(rootDict.containsKey("iter_cnt")) {
                    NSNumber iterParam = (NSNumber) rootDict.objectForKey("iter_cnt");
                    iterations = iterParam.intValue();
                }

                // Extract saved Salt if it exists
                byte[] bSalt = null;
                if(rootDict.containsKey("salt")) {
                    NSData salt = (NSData) rootDict.objectForKey("salt");
                    bSalt = salt.bytes();
                }
                masterKey = generateMasterKey(password, bSalt, iterations);
                NSDictionary keyDict = mapAndDecrypt(rootDict, masterKey);
                mDataKeys.put(deviceIdStr, keyDict);
                NSData encKey = (NSData) keyDict.objectForKey("enc_key");
                decryptKey = encKey.bytes();
                // If this merge throws KeyManagerException, decryptKey is already set, so the
                // exception is only logged and the key is still returned.
                KeyManagerFactory.getMasterKeyManager().merge(deviceIdStr, decryptKey);
                // Clearing the failure mark here lets loadKeyFromDisk try this device again with
                // mMasterKey.
                if (this.failedToDecryptKeys.contains(deviceIdStr)) {
                    this.failedToDecryptKeys.remove(deviceIdStr);
                }
            } catch(InvalidPasswordException pwe) {
                // do not log InvalidPasswordException exception
                OSLog.e(LOG_TAG, "getKey: InvalidPasswordException occurred for deviceID: [" + deviceIdStr + "]");
                throw pwe;
            } catch(KeyManagerException kme) {
                OSLog.e(LOG_TAG, "getKey: KeyManagerException occurred for deviceID: [" + deviceIdStr + "]");
            } catch(Exception e) {
                OSLog.e(LOG_TAG, "getKey: Unexpected Exception occurred for deviceID: [" + deviceIdStr + "]");
            } finally {
                if(inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ioe) {
                        OSLog.e(LOG_TAG, "IOException thrown while closing Stream", ioe);
                    }
                }
            }
        }

        if (decryptKey == null) {
            throw new UnknownDeviceIdException("No Key found for specified Encrypt Device: " + deviceIdStr);
        }

        // afterLoad is false in the background imports, so an import never starts another
        // directory scan. masterKey is non-null here only because decryption reached that point in
        // this call.
        if (masterKey != null && afterLoad) {
            importAdditionalKeys(password, pwdType);
        }

        return decryptKey;
    }

    /**
     * Scans the keys directory for plist files and takes each file name without its ".plist"
     * suffix as the device ID. For example, "abc.plist" gives "abc". Devices already cached in
     * mDataKeys or known to the master key manager are skipped, and each of the others is unlocked
     * in the background with the same password.
     */
    private void importAdditionalKeys(final byte[] password, final PasswordType pwdType) {

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File aFile) {
                return aFile.getName().endsWith(".plist");
            }
        };

        File[] files = this.getUserKeysDir().listFiles(filter);

        for (File f : files) {
            String fileName = f.getName();
            String contextDeviceName = fileName.substring(0, fileName.indexOf(".plist"));

            if (!mDataKeys.containsKey(contextDeviceName) && !KeyManagerFactory.getMasterKeyManager().contains(contextDeviceName)) {
                asyncImportDeviceKey(contextDeviceName, password, pwdType);
            }
        }
    }

    /**
     * Submits the private getKey to a new cached thread pool without waiting for it, so failures
     * are only logged. getKey is synchronized, so these tasks block until the calling getKey,
     * which still holds the lock, returns.
     */
    private void asyncImportDeviceKey(final String contextDeviceName, final byte[] password, final PasswordType pwdType) {
        FutureTask<Void> importKeyTask = new FutureTask<>(new Callable<Void>() {
            public Void call() throws Exception {
                try {
                    ContextKeyManager.this.getKey(contextDeviceName, password, pwdType, false);
                } catch (Exception e) {
                    OSLog.e(LOG_TAG,  "Unable to import additional Device ID: [{0}]", contextDeviceName);
                }
                return null;
            }
        });
        Executors.newCachedThreadPool().execute(importKeyTask);
    }

    /**
     * The provided key is merged into the existing keys.  If no key file exists yet for the
     * device ID, the key is also encrypted with the master key and saved to that file.
     *
     * @param deviceIDStr device ID the key belongs to
     * @param dataKey the key to merge
     * @param keyDict dictionary the key is merged into
     * @return always false
     */
    synchronized boolean merge(String deviceIDStr, byte[] dataKey, NSDictionary keyDict) throws KeyManagerException {
        // The entry is built with the current mSalt and mIterations. The in-memory dictionary is
        // always updated, but the file is written only when it does not exist yet.
        NSDictionary dataDict = initDataKey(deviceIDStr, dataKey, mSalt, mIterations);
        keyDict.put(deviceIDStr, dataDict);

        File aFile = getUserKeysFile(deviceIDStr);
        try {
            if(!aFile.exists()) {
                encryptAndSave(aFile, dataDict, mMasterKey);
            }
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "saveDataKeys: Exception occured while writing the user keys file [" + aFile + "]", e);
            throw new KeyManagerException("Unexpected IOException", e);
        }
        return false;
    }

    /**
     * Delegates to the master key manager.
     */
    @Override
    public boolean merge(NSDictionary origKeyDict, String password, String mergeDeviceID, String deviceIDStr) throws InvalidPasswordException,
            OneSafeException {
        return KeyManagerFactory.getMasterKeyManager().merge(origKeyDict, password, mergeDeviceID, deviceIDStr);
    }

    /**
     * Decrypts the device's file with the given master key, caches the entry and merges the key
     * into the master key manager. It returns that merge's result, or false when the file is
     * missing or a non-password error was logged. A wrong key marks the ID in failedToDecryptKeys
     * before rethrowing, so the next call fails without reading the file.
     */
    private synchronized boolean loadKeyFromDisk(String deviceIDStr, byte[] masterKey) throws InvalidPasswordException {
        OSLog.d(LOG_TAG, "loadKeyFromDisk:begin [{0}] [{1}]", deviceIDStr, mPersistenceContext);
        boolean localMergeSuccess = false;
        if (this.failedToDecryptKeys.contains(deviceIDStr)) {
            throw new InvalidPasswordException("Invalid Password supplied for Device ID:" + deviceIDStr);
        }
        try {
            File aFile = getUserKeysFile(deviceIDStr);
            if(aFile.exists()) {
                InputStream inStream = null;
                try {
                    inStream = new FileInputStream(aFile);
                    NSDictionary encDict = (NSDictionary) PropertyListParser.parse(inStream);
                    NSDictionary keyDict = mapAndDecrypt(encDict, masterKey);
                    mDataKeys.put(deviceIDStr, keyDict);
                    NSData encryptKey = (NSData) keyDict.objectForKey("enc_key");
                    byte[] key = encryptKey.bytes();
                    localMergeSuccess = KeyManagerFactory.getMasterKeyManager().merge(deviceIDStr, key);
                } catch (InvalidPasswordException e) {
                    if (!failedToDecryptKeys.contains(deviceIDStr)) {
                        failedToDecryptKeys.add(deviceIDStr);
                    }
                    OSLog.w(LOG_TAG, "loadDataKeys: "
                            + "failed to decrypt Key File: ["
                            + aFile + "] with supplied decryption key");
                    throw e;
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e2) {
                            OSLog.e(LOG_TAG, "IOException thrown while closing Stream", e2);
                        }
                    }
                }
            }
        } catch (InvalidPasswordException e) {
            throw e;
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "loadDataKeys: Exception occurred!", e);
        }
        OSLog.d(LOG_TAG, "loadKeyFromDisk:complete");
        return localMergeSuccess;
    }

	/* (non-Javadoc)
	 * @see com.solsanor.onesafe.crypto.BaseKeyManager#getKeyInformation(java.lang.String)
	 */
	@Override
	public DeviceKeyInformation getKeyInformation(String aDeviceIdStr) throws UnknownDeviceIdException {
		NSDictionary encDict = null;
		if(mDataKeys.containsKey(aDeviceIdStr)) {
			encDict = (NSDictionary)mDataKeys.objectForKey(aDeviceIdStr);
		} else {
			File aFile = this.getUserKeysFile(aDeviceIdStr);
			if (aFile.exists()) {
				InputStream inStream = null;
				try {
					inStream = new FileInputStream(aFile);
					encDict = (NSDictionary) PropertyListParser.parse(inStream);
				} catch(Exception e) {
					OSLog.e(LOG_TAG, "getKeyInformation: Exception occurred!", e);
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							OSLog.e(LOG_TAG, "IOException occurred while closing the stream", e);
						}
					}
				}
			}
		}
		
		if(encDict == null) {
			throw new UnknownDeviceIdException("No Key found for specified Encrypt Device: " + aDeviceIdStr);
		}
		return new DeviceKeyInformation(encDict);
	}

	/**
	 * Derives a new master key from the password using a fresh random salt.
	 */
	@Override
	public void authenticate(byte[] password, PasswordType pwdType) throws InvalidPasswordException, KeyManagerException {
		OSLog.d(LOG_TAG, "authenticate:begin [{0}]", mPersistenceContext);

        // The new salt and iteration count are what merge later writes into new key entries.
        // Existing files are not re-encrypted here, unlike in applyPassword.
        mSalt = StringUtils.getBytes(UUID.randomUUID().toString());
        mIterations = getIterationsForKeyGen(pwdType);

        byte[] masterKey = generateMasterKey(password, mSalt, mIterations);
        this.mMasterKey = masterKey;

        OSLog.d(LOG_TAG, "authenticate:complete [{0}]", mPersistenceContext);
	}

	/**
	 * Derives a new master key from the password and re-encrypts the known key files with it.
	 */
	@Override
	public boolean applyPassword(byte[] password, PasswordType pwdType) throws KeyManagerException, InvalidPasswordException {
		OSLog.d(LOG_TAG, "applyPassword:begin [{0}]", mPersistenceContext);

        mSalt = StringUtils.getBytes(UUID.randomUUID().toString());
        mIterations = getIterationsForKeyGen(pwdType);

        Installation install = Installation.getInstance();
        String deviceIDStr = install.getDeviceId().getId();
        if (this.mDataKeys.containsKey(deviceIDStr)) {
            // Remove this device's key from memory
            this.mDataKeys.remove(deviceIDStr);
        }

        byte[] masterKey = generateMasterKey(password, mSalt, mIterations);
        this.mMasterKey = masterKey;

        encryptKnownKeys();

        OSLog.d(LOG_TAG, "applyPassword:complete [{0}]", mPersistenceContext);
		return true;
	}

    /**
     * Runs the rewrite on a pool thread, but merge.get() makes the caller wait, so the work
     * completes before this method returns. Each file in the keys directory whose device the
     * master key manager knows is rebuilt with the new salt and iteration count and then
     * overwritten with mMasterKey. Files for unknown devices keep their old encryption.
     */
    private void encryptKnownKeys() throws KeyManagerException, InvalidPasswordException {
        FutureTask<Void> merge = new FutureTask<>(new Callable<Void>() {

            public Void call() throws Exception {
                File aFile = null;
                File dir = getUserKeysDir();

                // listFiles returns null when the directory cannot be listed, in which case
                // nothing is rewritten.
                if (dir.listFiles() != null) {
                    for (File anAFile : dir.listFiles()) {
                        aFile = anAFile;
                        String keyFileName = aFile.getName();
                        String deviceID = keyFileName.substring(0, keyFileName.indexOf(".plist"));

                        // if there exists a key file for this deviceID and we have a decrypted key then merge
                        if (KeyManagerFactory.getMasterKeyManager().contains(deviceID)) {
                            // Merge this Device ID key into the data keys for this device
                            NSDictionary keyDict = initDataKey(deviceID, KeyManagerFactory.getMasterKeyManager().getKey(deviceID), mSalt, mIterations);
                            mDataKeys.put(deviceID, keyDict);

                            try {
                                OSLog.d(LOG_TAG, "Overwriting keyfile for deviceID: [{0}] PersistenceContext:[{1}]", deviceID, mPersistenceContext);
                                encryptAndSave(aFile, keyDict, mMasterKey);
                            } catch (OneSafeException e) {
                                OSLog.e(LOG_TAG, "saveDataKeys: Exception occured while writing the user keys file [" + aFile + "]", e);
                                throw new KeyManagerException("Unexpected IOException", e);
                            }
                        }
                    }
                }

                return null;
            }
        });
        Executors.newCachedThreadPool().execute(merge);
        try {
            merge.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared before reporting the failure.
            Thread.currentThread().interrupt();
            throw new KeyManagerException("Interrupted while writing the user keys files", e);
        } catch (ExecutionException e) {
            // Unwraps the task's own exception types so callers see the same exceptions as from a
            // direct call. Anything else is wrapped in KeyManagerException.
            Throwable cause = e.getCause();
            if (cause instanceof KeyManagerException) {
                throw (KeyManagerException) cause;
            }
            if (cause instanceof InvalidPasswordException) {
                throw (InvalidPasswordException) cause;
            }
            throw new KeyManagerException("Unexpected Exception", e);
        }
    }

	/**
	 * Load the data keys
	 * @return a dictionary of the data keys, or an empty dictionary if no data keys were loaded
	 */
	@Override
	protected NSDictionary loadDataKeys(byte[] password) {
		OSLog.d(LOG_TAG, "loadDataKeys:begin [{0}]", mPersistenceContext);

		NSDictionary dataKeys = new NSDictionary();
        InputStream inStream = null;
		try {
			File dir = getUserKeysDir();
			File[] listing = dir.listFiles();
			for (File aFile : listing) {
				if (aFile.isDirectory()) {
					continue;
				}
				
				if(!aFile.getName().endsWith(".plist")) {
					continue;
				}

                inStream = null;
				try {
                    inStream = new FileInputStream(aFile);
					NSDictionary encDict = (NSDictionary) PropertyListParser.parse(inStream);
					NSDictionary keyDict = mapAndDecrypt(encDict, password);
					NSObject obj = keyDict.objectForKey("device_UUID");
					if(obj != null) {
						NSString deviceUUID = (NSString)obj;
						dataKeys.put(deviceUUID.getContent(), keyDict);
					}
				} catch (InvalidPasswordException e) {
                    OSLog.w(LOG_TAG, "loadDataKeys: "
                            + "failed to decrypt Key File: ["
                            + aFile.getName() + "] with supplied decryption key");
				} finally {
					if (inStream != null) {
						try {
                            inStream.close();
						} catch (IOException e2) {
							OSLog.e(LOG_TAG, "IOException occurred while closing the Stream.", e2);
						}
					}
				}
			}
		} catch (Exception e) {
			OSLog.e(LOG_TAG, "loadDataKeys: Exception occurred!", e);
		}
		OSLog.d(LOG_TAG, "loadDataKeys:complete [{0}]", mPersistenceContext);
		return dataKeys;
	}

	@Override
	public NSDictionary export(String aWrapperKey) {
		OSLog.d(LOG_TAG, "export:begin");

        final NSDictionary exportedKeys = new NSDictionary();
        final byte[] wrapperKey = generateExportKey(null, aWrapperKey);

        // All Keys should be saved in mDataKeys
        for (String deviceUUID : mDataKeys.allKeys()) {
            final NSDictionary keyDict = (NSDictionary) mDataKeys.objectForKey(deviceUUID);
            final NSDictionary encDict = mapAndEncrypt(keyDict, wrapperKey);
            final NSData key = (NSData) encDict.objectForKey("enc_key");
            exportedKeys.put(deviceUUID, key.bytes());
        }

        OSLog.d(LOG_TAG, "export:complete");
        return exportedKeys;
	}

	@Override
	protected File getUserKeysFile() {
		// The installation's device ID is turned into a file name through its toString().
		return getUserKeysFile(Installation.getInstance().getDeviceId().toString());
	}

	/**
	 * Maps a device ID to its key file. For example, "abc" gives contextKeys/abc.plist under the
	 * context's data directory.
	 */
	private File getUserKeysFile(String deviceID) {
		File dir = getUserKeysDir();
		return new File(dir, deviceID + ".plist");
	}

	@Override
	public File getUserKeysDir() {
		// The directory is created on first use, so callers can list or write into it without
		// checking first.
		File dir = new File(getPersistenceContext().getDataDirectory(), "contextKeys");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Decrypts the enc_key entry of the dictionary with the given key; all other entries are copied as is.
	 * @param encDict dictionary holding the encrypted key
	 * @param key key used for decryption
	 * @return dictionary holding the decrypted key
	 */
	@Override
	protected NSDictionary mapAndDecrypt(NSDictionary encDict,
			byte[] key) throws InvalidPasswordException {
		OSLog.d(LOG_TAG, "mapAndDecrypt:begin [{0}]", mPersistenceContext);
		
		NSDictionary keyDict = new NSDictionary();
		
		String[] allKeys = encDict.allKeys();
		for(String aKeyStr : allKeys) {
			NSObject aValue = encDict.objectForKey(aKeyStr);
			if(aKeyStr.equals("enc_key")) {
				NSData encData = null;
				encData = (NSData) aValue;
                byte[] bytes;
                try {
                    // A decryption failure is logged with the file's "device_UUID" and rethrown,
                    // which lets loadKeyFromDisk record the failed device. A dictionary without
                    // "enc_key" is copied without any decryption.
                    bytes = CryptoUtils.decryptData(encData.bytes(), key);
                } catch (InvalidPasswordException e) {
                    OSLog.w(LOG_TAG, "InvalidPasswordException for Device ID: ["
                            + encDict.objectForKey("device_UUID")
                            + "]");
                    throw e;
                }
                keyDict.put(aKeyStr, bytes);
			} else {
				keyDict.put(aKeyStr, encDict.objectForKey(aKeyStr));
			}
		}
		
		OSLog.d(LOG_TAG, "mapAndDecrypt:complete [{0}]", mPersistenceContext);
		return keyDict;
	}

	/**
	 * @see com.solsanor.onesafe.crypto.BaseKeyManager#mapAndEncrypt(com.dd.plist.NSDictionary, byte[])
	 */
	@Override
	protected NSDictionary mapAndEncrypt(NSDictionary keyDict, byte[] key) {
		OSLog.d(LOG_TAG, "mapAndEncrypt:begin [{0}]", mPersistenceContext);

		NSDictionary encDict = new NSDictionary();
		String[] allKeys = keyDict.allKeys();

		for (String aKeyStr : allKeys) {
			NSObject aValueObj = (NSObject)keyDict.objectForKey(aKeyStr);
			if (aKeyStr.equals("enc_key")) {
				byte[] bytes = null;
				bytes = ((NSData)aValueObj).bytes();
				NSData encData = new NSData(CryptoUtils.encryptData(bytes, key));
				encDict.put(aKeyStr, encData);
			} else {
				encDict.put(aKeyStr, aValueObj);
			}
		}

		//Set the timestamp
		encDict.put("lastUpdated", new Date());
		OSLog.d(LOG_TAG, "mapAndEncrypt:complete");
		return encDict;
	}
	
	/**
	 * @see com.solsanor.onesafe.crypto.BaseKeyManager#clear()
	 */
	@Override
	public void clear() {
        // First clear all keys that exist in data keys
        NSDictionary keyDict = null;
        for (String dataKeyStr : mDataKeys.allKeys()) {
            keyDict = (NSDictionary) mDataKeys.objectForKey(dataKeyStr);
            if (keyDict.containsKey("enc_key")) {
                NSData encData = (NSData) keyDict.objectForKey("enc_key");
                byte[] bytes = encData.bytes();

                for (int i=0; i < bytes.length; i++) {
                    bytes[i] = (byte) 0x00;
                }
            }
        }

		super.clear();
	}

	/**
	 * @see com.solsanor.onesafe.crypto.BaseKeyManager#reset()
	 */
	@Override
	public void reset() {
		super.reset();
	}
	
}
