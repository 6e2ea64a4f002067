/*
 * Keeps one device identifier per installation. On first use it encrypts a random uppercase UUID
 * with a fixed key and writes it to a file in the app's private files directory. It then reads and
 * decrypts that file, creates the config database and default categories, and records version
 * info. The file's existence at construction decides whether setup already ran. getDeviceId is the
 * entry point that triggers setup, and reset deletes the file so the next getDeviceId call repeats
 * it.
 */
package com.solsanor.onesafe.install;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceAdapter;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.Constants;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * Class storing the data related to the installation. Mostly, this consist in
 * generating a unique identifier per installation. This identifier should be
 * stored in a file within the internal private storage of the application (for
 * consistency accross updates).
 */
public class Installation {

    private static final String LOG_TAG = Installation.class.getSimpleName();

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, giving
     * one lazily created instance without locking.
     */
    private static class SingletonHolder {
        private static final Installation INSTANCE = new Installation();
    }

    /**
     * Equality and hash code rest only on the id string, and both accept a null id.
     */
    public static class DeviceID {
        private String id;

        private DeviceID(String id) {
            this.id = id;
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }

        /**
         * Returns the byte[] representation of the device identifier.
         *
         * @return a byte[] representation of the identifier.
         */
        public byte[] getBytes() {
            return StringUtils.getBytes(id);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // With a null id this yields 31; otherwise 31 plus id.hashCode().
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DeviceID other = (DeviceID) obj;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            return true;
        }
    }

    /**
     * Decrypted identifier cached after the first read; it is null until getDeviceId or initialize
     * fills it, and again after reset.
     */
    private DeviceID deviceId;

    private static final byte[] INSTALLATION_KEY = "INSTALLATION_KEY_PLACEHOLDER"
            .getBytes(StandardCharsets.UTF_8);

    /**
     * Resolved when the class loads, so OneSafe.getAppContext() must already return a context when
     * Installation is first touched.
     */
    private static final File installation = new File(OneSafe
            .getAppContext().getFilesDir(), "INSTALLATION"); //$NON-NLS-1$

    private boolean initialized;

    private Installation() {
        // Only the file's presence marks setup as done, so in a later process getDeviceId decrypts
        // the file instead of calling initialize.
        initialized = installation.exists();
    }

    public static Installation getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reset() {
        deviceId = null;
        initialized = false;
        // A failed delete is only logged. The in-memory state is cleared either way, so the next
        // getDeviceId rewrites the file.
        if (installation.exists() && !installation.delete()) {
            OSLog.e(LOG_TAG,
                    "Error removing installation file! : "
                            + installation.getAbsolutePath());
        }
    }

    /**
     * Initialize and setup the unique ID. Also initializes the Databases and
     * configuration file.
     */
    private synchronized void initialize() {
        // This method and getDeviceId are synchronized, so concurrent first calls run setup only
        // once.
        if (!initialized) {
            try {
                // Each write creates a new UUID and overwrites the file. The id is read back from
                // disk so that the cached value matches what later runs decrypt.
                writeInstallationFile(installation);
                byte[] decryptedDeviceId = CryptoUtils.decryptData(
                        readInstallationFile(installation), INSTALLATION_KEY);
                deviceId = new DeviceID(
                        StringUtils.toString(decryptedDeviceId));
                // initConfigDb and initDefaultCategories log Exceptions themselves, so mostly
                // file, crypto and version failures reach the catch below; initialized becomes
                // true only after every step returns.
                initConfigDb();
                initDefaultCategories();
                ApplicationPreferences.updateVersionInfo();
                initialized = true;
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "Exception during initialization", e); //$NON-NLS-1$
                // Wraps checked exceptions so that getDeviceId callers receive an unchecked
                // exception.
                throw new RuntimeException(e);
            }
        }
    }

    private void initConfigDb() {
        try {
            ConfigDBHelper loader = new ConfigDBHelper(
                    OneSafe.getAppContext());
            try {
                loader.createDataBase();
            } catch (IOException e) {
                // An Error is not an Exception, so neither this method's catch nor the one in
                // initialize stops it; it reaches the getDeviceId caller.
                throw new Error("Unable to create database"); //$NON-NLS-1$
            }
            try {
                // The database is opened only to check that it can be, and the finally block
                // always closes it. A SQLException is rethrown to the outer catch, which logs it.
                loader.openDataBase();
            } catch (SQLException sqle) {
                throw sqle;
            } finally {
                loader.close();
            }
        } catch (Exception x) {
            OSLog.e(LOG_TAG,
                    "Unable to load the config database from the assets folder!", //$NON-NLS-1$
                    x);
        }
    }

    private void initDefaultCategories() {
        PersistenceAdapter adapter = PersistenceAdapter.getInstance(PersistenceContext.getDefaultContext());
        try {
            // Each asset in this folder is loaded into a new Category and saved. The first failing
            // asset ends the loop, so the remaining assets are not loaded and the error is only
            // logged.
            List<String> defaultCategoryNames = AppUtils.enumerateAssetsFolder("defaultCategories"); //$NON-NLS-1$
            for (String name : defaultCategoryNames) {
                Category category = PersistenceManager.getDefaultInstance()
                        .createCategoryInstance();
                adapter.load(
                        OneSafe
                                .getAppContext()
                                .getAssets()
                                .open("defaultCategories" + Constants.FILE_SEPARATOR + name), category);  //$NON-NLS-1$
                // Name, description and help text from the asset go through
                // AppUtils.getTranslatedString before the category is saved.
                category.setName(AppUtils
                        .getTranslatedString(category.getName()));
                category.setDescription(AppUtils.getTranslatedString(category.getDescription()));
                category.setHelpText(AppUtils.getTranslatedString(category.getHelpText()));
                category.save();
            }
        } catch (Exception e) {
            OSLog.e(LOG_TAG,
                    "Unable to load the default Catgegories from the assets folder!", //$NON-NLS-1$
                    e);
        }
    }

    /**
     * @return the deviceId
     */
    public synchronized DeviceID getDeviceId() {
        // The lookup runs three ways. A cached id is returned as is. An initialized installation
        // decrypts the file. Otherwise initialize writes the file and sets deviceId.
        if (deviceId == null) {
            if (isInitialized()) {
                try {
                    byte[] decryptedDeviceId = CryptoUtils.decryptData(
                            readInstallationFile(installation), INSTALLATION_KEY);
                    deviceId = new DeviceID(
                            StringUtils.toString(decryptedDeviceId));
                } catch (Exception e) {
                    OSLog.e(LOG_TAG, "Exception while initializing the DeviceID", e); //$NON-NLS-1$
                    // The fallback is cached, so later calls return it without retrying the
                    // decryption.
                    deviceId = new DeviceID("UNKNOWN DEVICE IDENTIFIER"); //$NON-NLS-1$
                }
            } else {
                initialize();
            }
        }
        return deviceId;
    }

    /**
     * @return return whether or not installation has been completed
     */
    public boolean isInitialized() {
        return initialized;
    }

    private byte[] readInstallationFile(File installation) throws IOException {
        RandomAccessFile random = null;
        try {
            random = new RandomAccessFile(installation, "r"); //$NON-NLS-1$
            // The whole file is read in one buffer sized from its length, which is cast to int.
            byte[] data = new byte[((int) random.length())];
            random.readFully(data);
            return data;
        } finally {
            if (random != null) {
                try {
                    random.close();
                } catch (IOException e) {
                    OSLog.e(LOG_TAG, "IOException when closing file.", e);
                }
            }
        }
    }

    private void writeInstallationFile(File installation) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            // A UUID string has 36 characters, for example 8-4-4-4-12 hex digits with hyphens. It
            // is uppercased and converted with the platform default charset before encryption.
            byte[] encryptedDeviceId = CryptoUtils.encryptData(UUID
                    .randomUUID().toString().toUpperCase().getBytes(),
                    INSTALLATION_KEY);
            out.write(encryptedDeviceId);
        } catch (IOException e) {
            OSLog.e(LOG_TAG, "IOException when writing file.", e);
            throw e;
        } finally {
            if (out != null) {
                // Close sits outside the catch, so an IOException from close propagates to
                // initialize.
                out.close();
            }
        }
    }
}
