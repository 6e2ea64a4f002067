package com.solsanor.onesafe.crypto;

import com.dd.plist.NSDictionary;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Factory instance providing access to the {@link KeyManager} instances for a given {@link PersistenceContext}
 */
public class KeyManagerFactory {
	
    private Map<String, KeyManager> keyManagers;
    private Stack<DeviceKey> deviceKeys;
    private MasterKeyManager masterKeyManager;
    
    private KeyManagerFactory() {
        keyManagers = new HashMap<String, KeyManager>();
        deviceKeys = new Stack<>();
        masterKeyManager = new MasterKeyManager(PersistenceContext.getDefaultContext());

        // Initialize the key managers
        for (PersistenceContext context : PersistenceContext.getAllContexts()) {
            KeyManager keyManager = new ContextKeyManager(context);
            keyManagers.put(context.getName(), keyManager);
            if (context.getName().equals("CONFIG"))
            {

            }
        }
        // CONFIG shares the DEFAULT key manager
        if (keyManagers.containsKey("DEFAULT")) {
            keyManagers.put("CONFIG", keyManagers.get("DEFAULT"));
        }
    }
    

    /**
     * Obtain the {@link KeyManager} instance for the specified {@link PersistenceContext}
     * @param persistenceContext {@link PersistenceContext} specifying the context
     * @return singleton instance of {@link KeyManager} for the specified {@code persistenceContext}, created, from a pending device key when there is one, if none exists yet
     * @see PersistenceContext
     * @see KeyManager
     */
	public static final KeyManager getInstance(PersistenceContext persistenceContext) {
        if (persistenceContext == null) {
            throw new IllegalArgumentException("PersistenceContext cannot be null!");
        }
        synchronized (SingletonHolder.INSTANCE) {
            if (!SingletonHolder.INSTANCE.keyManagers.containsKey(persistenceContext.getName())) {
                ContextKeyManager keyManager = new ContextKeyManager(persistenceContext);
                // Without a device key yet, it starts as the constructor's do and gets its keys at authentication
                if (!SingletonHolder.INSTANCE.deviceKeys.empty()) {
                    DeviceKey key = SingletonHolder.INSTANCE.deviceKeys.pop();
                    keyManager.mIterations = key.getIterations();
                    keyManager.mSalt = key.getSalt();
                    keyManager.mMasterKey = key.getMasterKey();
                }
                SingletonHolder.INSTANCE.keyManagers.put(persistenceContext.getName(), keyManager);
            }
            return SingletonHolder.INSTANCE.keyManagers.get(persistenceContext.getName());
        }
	}

    /**
     * Obtain the {@link KeyManager} instance used for the default PersistenceContext
     * @return singleton instance of {@link KeyManager} used for the default {@link PersistenceContext}
     * @see PersistenceContext
     * @see KeyManager
     */
	public static final KeyManager getDefaultInstance() {
		return KeyManagerFactory.getInstance(PersistenceContext.getDefaultContext());
	}

    /**
     * Returns the {@link MasterKeyManager} instance used for maintenance and access to the datakeys, authentication and keygen
     * @return singleton instance of {@link MasterKeyManager}
     * @see MasterKeyManager
     */
	static final MasterKeyManager getMasterKeyManager() {
		return SingletonHolder.INSTANCE.masterKeyManager; 
	}

    /**
     * Copies the key managers under the lock {@link #getInstance(PersistenceContext)} adds them with
     * @return the key managers at this moment
     */
    private static List<KeyManager> keyManagers() {
        synchronized (SingletonHolder.INSTANCE) {
            return new ArrayList<KeyManager>(SingletonHolder.INSTANCE.keyManagers.values());
        }
    }

    /**
     * Clears all of the previously cached keys from memory
     */
	public static void clear() {
        for (KeyManager km : keyManagers()) {
            km.clear();
        }
        SingletonHolder.INSTANCE.masterKeyManager.clear();
	}

    /**
     * Resets all key managers, including the {@link MasterKeyManager}
     */
    @SuppressWarnings("unused")
	public static void reset() {
        for (KeyManager km : SingletonHolder.INSTANCE.keyManagers.values()) {
            km.reset();
        }
        SingletonHolder.INSTANCE.masterKeyManager.reset();
    }
	
	/**
	 * Updates the in-memory cache and persisted key files with the specified {@code password}
	 * @param password byte array defining the password to use
	 * @param passwordType the {@link PasswordType} being applied
	 * @return {@code true} if the password was successfully applied, {@code false} otherwise
	 * @throws KeyManagerException if the password cannot be applied
	 * @throws InvalidPasswordException if an invalid password is supplied
	 * @see #authenticate(byte[], PasswordType)
	 */
	public static boolean applyPassword(byte[] password, PasswordType passwordType) throws KeyManagerException, InvalidPasswordException {
        List<String> keysRead = new ArrayList<String>();
        boolean success = false;
        SingletonHolder.INSTANCE.masterKeyManager.applyPassword(password, passwordType);

        for (KeyManager keyManager: keyManagers()) {

            if (keysRead.contains(keyManager.getPersistenceContext()
                    .getName())) {
                continue;
            }
            keysRead.add(keyManager.getPersistenceContext().getName());

            success = keyManager.applyPassword(password, passwordType);

            if (!success) {
                break;
            }
        }
        if (!SingletonHolder.INSTANCE.deviceKeys.empty()) {
            SingletonHolder.INSTANCE.deviceKeys.clear();
        }
        genDeviceKey(password, passwordType);

		return success;

	}
	
	/**
	 * Load the managed keys into memory based on the persisted files
	 * @param passwd byte array defining the password to use
	 * @param passwordType the {@link PasswordType} being used
	 * @throws InvalidPasswordException if an invalid password is supplied
	 * @throws KeyManagerException if the keys cannot be loaded
	 * @see #applyPassword(byte[], PasswordType)
	 */
	public static void authenticate(final byte[] passwd, final PasswordType passwordType) throws InvalidPasswordException, KeyManagerException {

        genDeviceKey(passwd, passwordType);

        FutureTask authFutureTask = new FutureTask(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<String> keysRead = new ArrayList<String>();
                List<KeyManager> managers;
                synchronized (SingletonHolder.INSTANCE) {
                    managers = new ArrayList<KeyManager>(SingletonHolder.INSTANCE.keyManagers.values());
                }
                for (KeyManager keyManager : managers) {

                    if (keysRead.contains(keyManager.getPersistenceContext().getName())) {
                        continue;
                    }
                    keysRead.add(keyManager.getPersistenceContext().getName());

                    keyManager.authenticate(passwd, passwordType);
                }
                return null;
            }
        });
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(authFutureTask);

		try {
            SingletonHolder.INSTANCE.masterKeyManager.authenticate(passwd, passwordType);
		} catch (InvalidPasswordException e) {
			authFutureTask.cancel(true);
			throw e;
        } catch (KeyManagerException e) {
            authFutureTask.cancel(true);
            throw e;
		}
        try {
            authFutureTask.get();
        } catch (InterruptedException e) {
            authFutureTask.cancel(true);
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof InvalidPasswordException) {
                throw (InvalidPasswordException) cause;
            }
            if (cause instanceof KeyManagerException) {
                throw (KeyManagerException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
	}
	
	private static void genDeviceKey(final byte[] passwd, final PasswordType passwordType)
	{	FutureTask deviceKeyFutureTask = new FutureTask(new Callable<Void>() {
        @Override
        public Void call() throws Exception {

            DeviceKey dKey = new DeviceKey();

            dKey.generateMasterKey(passwd, passwordType);

            SingletonHolder.INSTANCE.deviceKeys.push(dKey);
            return null;
        }
    });
    ExecutorService exx = Executors.newCachedThreadPool();
        exx.execute(deviceKeyFutureTask);
	}
	
	
	/**
	 * Determine whether the key managers have been loaded into memory
	 * @return {@code true} if the key managers are loaded and ready, {@code false} otherwise
	 * @see #authenticate(byte[], PasswordType)
	 */
	public static boolean isLoaded() {
        return SingletonHolder.INSTANCE.masterKeyManager.isLoaded();
	}
	
	/**
	 * Determine if the in-memory cache has been initialized with a known password
	 * @return {@code true} if the key managers have been initialized, {@code false} otherwise
	 */
	public static boolean isInitialized() {
		
		//if the master key manager does not have a known keys file defined then look at the original location on disk
        return SingletonHolder.INSTANCE.masterKeyManager.hasUserKeysFile() ? true : new File(OneSafe.INSTANCE.getFilesDir(), "FileContextDefault/UserKeys/keys").exists();
	}
	
	/**
	 * Obtain the data key used for encryption/decryption of records stored under the specified {@code deviceId}
	 * @param deviceId device id of the key requested
	 * @return byte array defining the encryption key
	 * @throws UnknownDeviceIdException if no key exists for the specified {@code deviceId}
	 * @throws InvalidPasswordException
	 */
	public static byte[] getKey(String deviceId) throws UnknownDeviceIdException, InvalidPasswordException {
        byte[] key = null;
        for (KeyManager km: keyManagers()) {
            try {
                key = km.getKey(deviceId);
                break;
            } catch (UnknownDeviceIdException e ) {
                // eat the exception
            }
        }
        if (null == key) {
            throw new UnknownDeviceIdException("No Key found for specified Encrypt Device: " + deviceId);
        }
		return key;
	}

	/**
	 * Obtain the internal CONFIG key
	 * @return byte[] the internal key used for CONFIG encryption/decryption operations
	 */
	public static byte[] getConfigKey() {
		return BaseKeyManager.CONFIG_KEY;
	}

	/**
	 * Generates a backup of the cached data keys
	 * @param backupId string defining the identifier to use in protecting the backup
	 * @return NSDictionary {@link com.dd.plist.NSDictionary} representation of the backup
	 * @see com.dd.plist.NSDictionary
	 * @see #merge(NSDictionary, String, String, String)
	 */
	public static NSDictionary export(String backupId) {
        return SingletonHolder.INSTANCE.masterKeyManager.export(backupId);
	}

    /**
     * Exports the data keys used by the specified items, encrypted with the supplied key
     * @param exportKey byte array defining the key used to encrypt the exported data keys
     * @param items {@link List} of items whose data keys are exported
     * @return NSDictionary {@link com.dd.plist.NSDictionary} representation of the backup
     * @see com.dd.plist.NSDictionary
     * @see #merge(NSDictionary, String, String, String)
     */
    public static NSDictionary exportShare(byte[] exportKey, List<Item> items) {
        return SingletonHolder.INSTANCE.masterKeyManager.exportShare(exportKey, items);
    }
	
	/**
	 * Merge a backup into the default datakeys file
	 * @param backup NSDictionary {@link com.dd.plist.NSDictionary} representation of the backup to process
	 * @param deviceId device id used for a shared key entry
	 * @param password string defining the password to use
	 * @param backupId string defining the identifier used when the backup was created
	 * @return {@code true} if the merge completed successfully, {@code false} otherwise
	 * @throws InvalidPasswordException if an invalid password is supplied
	 * @throws OneSafeException if an error occurs during processing
	 * @see #export(String)
	 */
	public static boolean merge(NSDictionary backup, String deviceId, String password, String backupId) throws InvalidPasswordException, OneSafeException {
        return SingletonHolder.INSTANCE.masterKeyManager.merge(backup, deviceId, password, backupId);
	}
	
	/**
	 * Add a {@link PropertyChangeListener} to monitor property changes in the {@link MasterKeyManager}
	 * @param l {@link PropertyChangeListener} to add
	 * @see MasterKeyManager
	 * @see #removePropertyChangeListener(PropertyChangeListener)
	 */
	public static void addPropertyChangeListener(PropertyChangeListener l) {
        SingletonHolder.INSTANCE.masterKeyManager.addPropertyChangeListener(l);
	}
	
	/**
	 * Remove a {@link PropertyChangeListener} from the {@link MasterKeyManager}
	 * @param l {@link PropertyChangeListener} to remove
	 * @see MasterKeyManager
	 * @see #addPropertyChangeListener(PropertyChangeListener)
	 */
	public static void removePropertyChangeListener(PropertyChangeListener l) {
        SingletonHolder.INSTANCE.masterKeyManager.removePropertyChangeListener(l);
	}

    @SuppressWarnings("unused")
	public static List<String> getKnownDeviceIds() {
		return SingletonHolder.INSTANCE.masterKeyManager.getKnownDeviceIds();
	}
	
	private static class SingletonHolder {
		private static final KeyManagerFactory INSTANCE = new KeyManagerFactory();
	}
}
