package com.solsanor.onesafe.backup;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.KeyManager;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceAdapter;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Backups and shares of the safe. An archive (OsArchive) holds the plist mirror of the categories
 * and items as they are stored (field values, icons and attachments stay encrypted with the data
 * keys of the devices that wrote them) and a "keys" file: those data keys, each encrypted with a
 * key derived from the password of the archive. Importing extracts the archive, decrypts and
 * merges the keys with the password (a wrong password is refused there), then adds the categories
 * and items to a persistence context, in addition to or in place of its content, or, for a share,
 * into a chosen category.
 */
public class BackupManager {

    private static final String LOG_TAG = BackupManager.class.getSimpleName();

    /** Folder of the plist mirror, in a context's data directory and in an archive. */
    static final String ROOT_DIRECTORY = "RootUserDocument";

    /** Archive entry with the exported data keys. */
    static final String KEYS_FILE = "keys";

    /** Folder of the device key files of an automatic backup. */
    static final String CONTEXT_KEYS_DIRECTORY = "contextKeys";

    private static final String CATEGORY_FILE = "category-info.plist";
    private static final String ITEM_FILE = "item-info.plist";

    /**
     * How an archive is added to the safe.
     */
    public enum ImportAction {
        /** the archive is added to the current content */
        APPEND,
        /** the current content is deleted first */
        REPLACE
    }

    /**
     * Told after every imported item.
     */
    public interface ProcessItemCallback {
        void itemProcessed();
    }

    /**
     * @return a new backup manager
     */
    public static BackupManager createInstance() {
        return new BackupManager();
    }

    /**
     * Writes a backup of the safe in the archive folder of the external storage.
     *
     * @param password the password protecting the archive's keys
     * @param callback told of every file archived
     * @return the archive file (.osbx)
     */
    public File createArchive(String password, OsArchive.ProcessFileCallback callback) throws IOException {
        String name = "OneSafe-" + new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US).format(new Date()) + ".osbx";
        File archiveFile = new File(ExternalStorage.getArchiveStorageDir(), name);
        OsArchive archive = new OsArchive(archiveFile, callback);
        try {
            for (PersistenceContext context : PersistenceContext.getAllContexts()) {
                if (!context.isConfig()) {
                    archive.addDirectory(new File(context.getDataDirectory(), ROOT_DIRECTORY), ROOT_DIRECTORY);
                }
            }
            archive.addEntry(KEYS_FILE, toXml(KeyManagerFactory.export(password)));
        } finally {
            archive.close();
        }
        OSLog.i(LOG_TAG, "Backup written to " + archiveFile);
        return archiveFile;
    }

    /**
     * Writes the archive of a share: the given category (holding the shared items) and the data
     * key of the items, encrypted with the given key.
     *
     * @param key      the key derived from the share's access code
     * @param callback told of every file archived
     * @param category the category holding the items to share
     * @param items    the items whose data key is exported
     * @return the archive file
     */
    public File createShareArchive(byte[] key, OsArchive.ProcessFileCallback callback, Category category, List<Item> items) throws IOException {
        File archiveFile = new File(FileUtils.getTempDirectory(), "share-" + UUID.randomUUID() + ".osbx");
        PersistenceContext context = category.getCallback() != null
                ? category.getCallback().getPersistenceContext() : PersistenceContext.getDefaultContext();
        String categoryDirectory = "c_" + category.getCategoryId();
        OsArchive archive = new OsArchive(archiveFile, callback);
        try {
            archive.addDirectory(new File(new File(context.getDataDirectory(), ROOT_DIRECTORY), categoryDirectory),
                    ROOT_DIRECTORY + "/" + categoryDirectory);
            archive.addEntry(KEYS_FILE, toXml(KeyManagerFactory.exportShare(key, items)));
        } finally {
            archive.close();
        }
        return archiveFile;
    }

    /**
     * Extracts an archive into a new folder of the application cache.
     *
     * @return the folder holding the archive's content
     */
    public File extractArchive(File archive) throws IOException {
        File destination = new File(new File(OneSafe.getAppContext().getCacheDir(), "import"),
                archive.getName() + "-" + System.currentTimeMillis());
        OsArchive.extract(archive, destination, null);
        return destination;
    }

    /**
     * Extracts the archive of a received share.
     *
     * @return the folder holding the archive's content
     */
    public File extractArchiveShare(File archive) throws IOException {
        return extractArchive(archive);
    }

    /**
     * Makes the keys of an extracted archive known to the safe.
     *
     * @param context          the context the archive is imported into
     * @param directory        the extracted archive
     * @param password         the password of the archive (not used for an automatic backup)
     * @param automaticBackup  true for an automatic backup of another device: its device key files
     *                         are added, to be opened later with that device's passcode
     * @throws InvalidPasswordException if the password doesn't open the archive's keys
     */
    public void mergeKeyFiles(PersistenceContext context, File directory, String password, boolean automaticBackup)
            throws InvalidPasswordException, OneSafeException, IOException {
        if (automaticBackup) {
            File[] keyFiles = new File(directory, CONTEXT_KEYS_DIRECTORY).listFiles();
            if (keyFiles != null) {
                File keysDirectory = KeyManagerFactory.getInstance(context).getUserKeysDir();
                for (File keyFile : keyFiles) {
                    File target = new File(keysDirectory, keyFile.getName());
                    if (!target.exists()) {
                        FileUtils.copyFile(keyFile, target);
                    }
                }
            }
            return;
        }
        if (password == null) {
            throw new InvalidPasswordException("A password is needed to open this archive");
        }
        KeyManagerFactory.merge(readKeys(directory), null, null, password);
    }

    /**
     * Makes the data key of an extracted share known to the safe.
     *
     * @param context   the context the share is imported into
     * @param directory the extracted share
     * @param salt      the salt of the share's key
     * @param password  the access code of the share
     * @throws InvalidPasswordException if the access code doesn't open the share's key
     */
    public void mergeKeyFilesShare(PersistenceContext context, File directory, String salt, String password)
            throws InvalidPasswordException, OneSafeException, IOException {
        if (password == null) {
            throw new InvalidPasswordException("An access code is needed to open this share");
        }
        KeyManagerFactory.merge(readKeys(directory), findEncryptDevice(directory), salt, password);
    }

    /**
     * Imports an extracted archive into a context.
     */
    public void importBackup(PersistenceContext context, File directory, ImportAction importAction,
                             ProcessItemCallback callback) throws Exception {
        importBackup(context, directory, importAction, callback, null);
    }

    /**
     * Imports an extracted archive into a context.
     *
     * @param context        the context to import into
     * @param directory      the extracted archive
     * @param importAction   APPEND keeps the current content, REPLACE deletes it first
     * @param callback       told after every item, may be null
     * @param targetCategory when given, every item goes into this category and the archive's
     *                       categories are not imported
     */
    public void importBackup(PersistenceContext context, File directory, ImportAction importAction,
                             ProcessItemCallback callback, Category targetCategory) throws Exception {
        PersistenceManager persistenceManager = PersistenceManager.getInstance(context);
        PersistenceAdapter adapter = PersistenceAdapter.getInstance(context);
        File[] categoryDirectories = new File(directory, ROOT_DIRECTORY).listFiles();
        if (categoryDirectories == null) {
            throw new OneSafeException("No safe content in " + directory.getName());
        }
        if (importAction == ImportAction.REPLACE && targetCategory == null) {
            persistenceManager.deleteAllCategories();
        }
        File contextRoot = new File(context.getDataDirectory(), ROOT_DIRECTORY);
        for (File categoryDirectory : categoryDirectories) {
            File categoryFile = new File(categoryDirectory, CATEGORY_FILE);
            if (!categoryDirectory.isDirectory() || (targetCategory == null && !categoryFile.exists())) {
                continue;
            }
            Category category = targetCategory;
            if (category == null) {
                Category imported = persistenceManager.createCategoryInstance();
                load(adapter, categoryFile, imported);
                category = persistenceManager.findByCategoryId(imported.getCategoryId());
                if (category == null) {
                    persistenceManager.insertOrReplace(imported);
                    category = imported;
                    copyFiles(categoryDirectory, new File(contextRoot, "c_" + category.getCategoryId()), CATEGORY_FILE);
                }
            }
            File[] itemDirectories = categoryDirectory.listFiles();
            for (File itemDirectory : itemDirectories) {
                File itemFile = new File(itemDirectory, ITEM_FILE);
                if (itemFile.exists()) {
                    importItem(persistenceManager, adapter, itemDirectory, category, contextRoot);
                    if (callback != null) {
                        callback.itemProcessed();
                    }
                }
            }
            category.resetItems();
        }
    }

    private void importItem(PersistenceManager persistenceManager, PersistenceAdapter adapter, File itemDirectory,
                            Category category, File contextRoot) throws Exception {
        Item item = persistenceManager.createDetachedItemInstance();
        load(adapter, new File(itemDirectory, ITEM_FILE), item);
        if (item.getItemId() == null || persistenceManager.findByItemId(item.getItemId()) != null) {
            // the safe already holds this item: the imported one is added as a new item
            item.setItemId(UUID.randomUUID().toString().toUpperCase());
        }
        item.setCategory(category);
        // the plist names the item's template; its type and preview set come from the catalogue
        Item template = item.getTemplateItemName() != null
                ? PersistenceManager.getConfigInstance().findByItemId(item.getTemplateItemName()) : null;
        if (template != null) {
            item.setTypeId(template.getTypeId());
            item.setPreviewSetId(template.getPreviewSetId());
        }
        // the item's files are in place before its plist is written
        copyFiles(itemDirectory, new File(new File(contextRoot, "c_" + category.getCategoryId()), "i_" + item.getItemId()), ITEM_FILE);
        persistenceManager.insert(item, true);
        for (FieldValue fieldValue : item.getFieldValues()) {
            fieldValue.setItem(item);
            persistenceManager.insert(fieldValue);
        }
    }

    private static void load(PersistenceAdapter adapter, File file, Object entity) throws Exception {
        InputStream inputStream = new FileInputStream(file);
        try {
            adapter.load(inputStream, entity);
        } finally {
            inputStream.close();
        }
    }

    /** Copies the files of an archive folder (icons, attachments) but its plist. */
    private static void copyFiles(File source, File destination, String skippedName) throws IOException {
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.getName().equals(skippedName)) {
                FileUtils.copyFile(file, new File(destination, file.getName()));
            }
        }
    }

    private static NSDictionary readKeys(File directory) throws OneSafeException {
        File keysFile = new File(directory, KEYS_FILE);
        if (!keysFile.exists()) {
            throw new OneSafeException("Not a OneSafe archive: no keys in " + directory.getName());
        }
        try {
            return (NSDictionary) PropertyListParser.parse(keysFile);
        } catch (Exception e) {
            throw new OneSafeException("Unreadable keys in " + directory.getName(), e);
        }
    }

    /** The device whose data key encrypts the items of a share. */
    private static String findEncryptDevice(File directory) throws OneSafeException {
        File[] categoryDirectories = new File(directory, ROOT_DIRECTORY).listFiles();
        if (categoryDirectories != null) {
            for (File categoryDirectory : categoryDirectories) {
                File[] itemDirectories = categoryDirectory.listFiles();
                if (itemDirectories == null) {
                    continue;
                }
                for (File itemDirectory : itemDirectories) {
                    File itemFile = new File(itemDirectory, ITEM_FILE);
                    if (itemFile.exists()) {
                        try {
                            NSDictionary dictionary = (NSDictionary) PropertyListParser.parse(itemFile);
                            if (dictionary.containsKey("ENCRYPT_DEVICE")) {
                                return dictionary.objectForKey("ENCRYPT_DEVICE").toString();
                            }
                        } catch (Exception e) {
                            OSLog.e(LOG_TAG, "Unreadable item in share: " + itemFile, e);
                        }
                    }
                }
            }
        }
        return null;
    }

    private static byte[] toXml(NSDictionary dictionary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertyListParser.saveAsXML(dictionary, out);
        return out.toByteArray();
    }
}
