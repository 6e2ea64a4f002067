/*
 * Declares operations keyed by device id and password. It authenticates or applies a password with
 * its PasswordType and looks up keys and DeviceKeyInformation by device id. It exports and merges
 * key sets as plist NSDictionary objects, and clears or resets stored state.
 */
package com.solsanor.onesafe.crypto;

import com.dd.plist.NSDictionary;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.persistence.PersistenceContext;

import java.io.File;

public interface KeyManager {
    File getUserKeysDir();

    NSDictionary export(String password);

    boolean contains(String deviceId);

    /**
     * Two getKey forms: one takes the password and type explicitly, and the other takes only the
     * device id.
     */
    byte[] getKey(String deviceId, byte[] password, PasswordType passwordType)
            throws UnknownDeviceIdException, InvalidPasswordException;

    byte[] getKey(String deviceId)
            throws UnknownDeviceIdException, InvalidPasswordException;

    void authenticate(byte[] password, PasswordType passwordType)
            throws InvalidPasswordException, KeyManagerException;

    boolean applyPassword(byte[] password, PasswordType passwordType) throws KeyManagerException,
            InvalidPasswordException;

    void reset();

    /**
     * Unlike the other methods, merge takes the password type and password as Strings.
     */
    boolean merge(NSDictionary keysFileDictionary, String passwordType, String password, String serial) throws InvalidPasswordException, OneSafeException;

    PersistenceContext getPersistenceContext();

    void clear();

    /**
     * Load and return the {@link DeviceKeyInformation}
     *
     * @param deviceId of the key to return
     * @return {@link DeviceKeyInformation}
     * @throws UnknownDeviceIdException if the device id is not recognized
     */
    DeviceKeyInformation getKeyInformation(String deviceId) throws UnknownDeviceIdException;
}
