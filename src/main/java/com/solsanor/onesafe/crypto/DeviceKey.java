/*
 * Holds a password-derived master key together with its salt, iteration count and PasswordType. A
 * new instance takes its type from the password manager and a random UUID string as salt.
 * generateMasterKey sets the type, which also fixes the iteration count, and then derives a
 * 256-bit key from the salt and password.
 */
package com.solsanor.onesafe.crypto;

import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.util.UUID;

public class DeviceKey {
  private static final String LOG_TAG = "DeviceKey";
  byte[] masterKey;
  byte[] salt;
  int iterations;
  private PasswordType passwordType;

  public DeviceKey() {
      // The type is set directly here, not through setPasswordType, so iterations stay 0 until
      // that setter or setIterations is called.
      this.passwordType = DefaultPasswordManager.getInstance().getPasswordType();
      setSalt(StringUtils.getBytes(UUID.randomUUID().toString()));
  }

  private void setIterationsForPasswordType() {
      // TriPinViewController uses TRIPIN_ITERATION_COUNT; every other type, and null, uses
      // DEFAULT_ITERATION_COUNT.
      iterations = (PasswordType.TriPinViewController.equals(passwordType)) ? CryptoUtils.TRIPIN_ITERATION_COUNT : CryptoUtils.DEFAULT_ITERATION_COUNT;
  }

  public byte[] generateMasterKey(final byte[] password, final PasswordType passwordType) {
      OSLog.d(LOG_TAG, "generateMasterKey:begin");
      // Setting the type first makes the iteration count match the type passed in.
      this.setPasswordType(passwordType);
      this.masterKey = CryptoUtils.generateKey(this.getSalt(), password, 256, getIterations());
      OSLog.d(LOG_TAG, "generateMasterKey:complete");

      return this.masterKey;
  }

  byte[] getMasterKey() {
    return masterKey;
  }

  void setMasterKey(byte[] masterKey) {
    this.masterKey = masterKey;
  }

  PasswordType getPasswordType() {
    return passwordType;
  }

  /**
   * Keeps iterations in step with the type; a later setIterations call can still override it.
   */
  void setPasswordType(PasswordType passwordType) {
    this.passwordType = passwordType;
    setIterationsForPasswordType();
  }

  byte[] getSalt() {
    return salt;
  }

  void setSalt(byte[] salt) {
    this.salt = salt;
  }

  int getIterations() {
    return iterations;
  }

  void setIterations(int iterations) {
    this.iterations = iterations;
  }
}
