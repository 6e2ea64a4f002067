/*
 * Brings the local copy in line with a changed remote Dropbox file. processOnPathChange hands the
 * file metadata to performUpdateIfRequired. That method makes sure the local parent folder exists
 * and, when isUpdateRequired says so, sends entity plists to updateEntityIfModified and all other
 * files to updateLocalFileIfModified. An entity plist is downloaded at the listed revision, parsed
 * into a fresh Category or Item, matched by id against the database, and then merged or inserted.
 * After a change is stored, the local file's last-modified time is set to the remote
 * client-modified time, and an item's field values are reconciled by field name in
 * mergeFieldValues.
 */
package com.solsanor.onesafe.dropbox.io;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceAdapter;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbxFilePathListener extends DbxPathListener {

    public DbxFilePathListener(DbxClientV2 dbxClientV2, PersistenceContext persistenceContext) {
        super(dbxClientV2, persistenceContext);
    }

    /**
     * The metadata is cast to FileMetadata, so this listener expects only file entries; any other
     * Metadata subtype raises ClassCastException.
     */
    @Override
    public void processOnPathChange(Metadata metadata) throws Exception {
        OSLog.d(LOG_TAG, "processOnPathChange begin - path: [" + metadata.getPathDisplay() + "]");

        performUpdateIfRequired((FileMetadata) metadata);

        OSLog.d(LOG_TAG, "processOnPathChange complete");
    }

    /*
     * update the entity or local file if the remote file changed
     */
    private void performUpdateIfRequired(FileMetadata fileMetadata) throws Exception {
        OSLog.d(LOG_TAG, "performUpdateIfRequired begin - path:[" + fileMetadata.getPathDisplay() + "]");
        try {
            File file = getLocalFile(fileMetadata);
            // The parent folders are created first so that later steps can write or touch the
            // local file without a missing-directory failure.
            File parentFile = new File(file.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            // Nothing is downloaded when isUpdateRequired returns false; any failure is logged and
            // rethrown to the caller.
            if (isUpdateRequired(file, fileMetadata)) {
                if (isEntityPlist(fileMetadata)) {
                    updateEntityIfModified(fileMetadata);
                }
                else {
                    updateLocalFileIfModified(fileMetadata);
                }
            }
        }
        catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception occurred during updateLocalFileIfModified.", e);
            throw e;
        }

        OSLog.d(LOG_TAG, "performUpdateIfRequired complete");
    }

    /*
     * download file or image as required
     */
    private void updateLocalFileIfModified(FileMetadata fileMetadata) throws Exception {
        OSLog.d(LOG_TAG, "updateLocalFileIfModified begin");
        try {
            File file = getLocalFile(fileMetadata);
            File parentFile = new File(file.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // Image files and other files take separate download steps, in updateImage and
            // updateLocalFile.
            if (isImageFile(fileMetadata)) {
                updateImage(file, fileMetadata);
            }
            else {
                updateLocalFile(file, fileMetadata);
            }
        }
        catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception occurred during updateLocalFileIfModified.", e);
            throw e;
        }
        OSLog.d(LOG_TAG, "updateLocalFileIfModified complete.");
    }

    /*
     * update category or item as required
     */
    private void updateEntityIfModified(FileMetadata fileMetadata) throws Exception {
        OSLog.d(LOG_TAG, "updateEntityIfModified begin.");
        // The lowercased path decides the entity type, so the match ignores case: a name ending in
        // item-info.plist is an item, and any other entity plist is treated as a category. Both
        // calls pass create=true, so a record missing locally is inserted.
        if (fileMetadata.getPathLower().endsWith("item-info.plist")) {
            updateOrCreateItem(fileMetadata, true);
        }
        else {
            updateOrCreateCategory(fileMetadata, true);
        }
        OSLog.d(LOG_TAG, "updateEntityIfModified complete.");
    }

    /*
     * update or create a Category from dropbox
     */
    private boolean updateOrCreateCategory(FileMetadata fileMetadata, boolean create) throws Exception {
        OSLog.d(LOG_TAG, "updateOrCreateCategory begin");

        PersistenceManager persistenceManager = PersistenceManager.getInstance(persistenceContext);
        PersistenceAdapter persistenceParser = PersistenceAdapter.getInstance(persistenceContext);

        // This empty Category is filled by the parser from the downloaded plist; it is stored
        // as-is only when no local category has its id.
        Category remoteCategory = persistenceManager.createCategoryInstance();

        boolean rc = false;
        try {
            // Downloads the exact revision named in the metadata, so the parsed content belongs to
            // the same remote version whose client-modified time is later written to the local
            // file.
            persistenceParser.load(mDbxClientV2.files().download(fileMetadata.getPathLower(), fileMetadata.getRev()).getInputStream(), remoteCategory);
            Category localCategory = persistenceManager.findByCategoryId(remoteCategory.getCategoryId());

            if (localCategory != null) {
                // device field is not transient and cant be null
                localCategory.setEncryptDevice(remoteCategory.getEncryptDevice());

                // A true result from merge is taken as a change: only then is the category saved
                // and the file time updated, so an unchanged plist leaves rc false.
                if (localCategory.merge(remoteCategory)) {
                    OSLog.d(LOG_TAG, "Merge detected changes. Performing update.");
                    persistenceManager.insertOrReplace(localCategory, false);

                    // Update lastModified time for file
                    File localFile = getLocalFile(fileMetadata);
                    // The time is set only after the database write, so a failed insertOrReplace
                    // leaves the old local file time in place.
                    localFile.setLastModified(fileMetadata.getClientModified().getTime());

                    rc = true;
                }
            }
            else if (create) {
                persistenceManager.insertOrReplace(remoteCategory, false);

                // Update lastModified time for file
                File localFile = getLocalFile(fileMetadata);
                localFile.setLastModified(fileMetadata.getClientModified().getTime());

                rc = true;
            }
            else {
                // With create false and no local match, nothing is stored and rc stays false.
                OSLog.w(LOG_TAG, "Existing Category not found! No update performed.");
            }
        }
        catch (StringIndexOutOfBoundsException e) {
            // The file seems to be corrupted: delete the local and remote copies
            deleteLocalFile(fileMetadata);
            mDbxClientV2.files().deleteV2(fileMetadata.getPathLower());
        }
        catch (Exception e) {
            OSLog.e(LOG_TAG, "processUpdate", e);
            throw e;
        }

        // rc is true only when a merge changed, or an insert created, the category; the
        // corrupt-file branch also returns false, without rethrowing.
        OSLog.d(LOG_TAG, "updateOrCreateCategory complete. status:[" + rc + "]");
        return rc;
    }

    /*
     * update or create an Item from dropbox
     */
    private boolean updateOrCreateItem(FileMetadata fileMetadata, boolean create) throws Exception {
        OSLog.d(LOG_TAG, "updateOrCreateItem begin");

        PersistenceManager persistenceManager = PersistenceManager.getInstance(persistenceContext);
        // create a new instance of Item to cache the plist file contents
        Item updatedItem = persistenceManager.createDetachedItemInstance();
        PersistenceAdapter persistenceParser = PersistenceAdapter.getInstance(persistenceContext);
        boolean rc = false;
        try {
            // Uses the same revision-pinned download as the category path, parsed into the
            // detached item.
            persistenceParser.load(mDbxClientV2.files().download(fileMetadata.getPathLower(), fileMetadata.getRev()).getInputStream(), updatedItem);

            Item existingItem = persistenceManager.findByItemId(updatedItem.getItemId());
            if (existingItem != null) {
                // updatedItem will not have Category set, so get it from existing item
                updatedItem.setCategory(existingItem.getCategory());
                // device field is not transient and cant be null
                existingItem.setEncryptDevice(updatedItem.getEncryptDevice());
                // The single | evaluates both sides, so field values are reconciled and item
                // properties merged even when the first call already reports a change; || would
                // skip existingItem.merge.
                if (mergeFieldValues(existingItem, updatedItem.getFieldValues()) | existingItem.merge(updatedItem)) {
                    OSLog.d(LOG_TAG, "Merge detected changes. Performing update.");
                    persistenceManager.insertOrReplace(existingItem, false);

                    // Update lastModified time for file
                    File file = getLocalFile(fileMetadata);
                    file.setLastModified(fileMetadata.getClientModified().getTime());
                    rc = true;
                }
            }
            else {
                if (create) {
                    // Simply create the new item
                    // we need a category first
                    Category category = getExistingCategory(getCategoryId(fileMetadata.toString()));
                    if (category != null) {
                        updatedItem.setCategory(category);
                        insertNewItem(updatedItem);

                        // Update lastModified time for file
                        File file = getLocalFile(fileMetadata);
                        file.setLastModified(fileMetadata.getClientModified().getTime());
                        rc = true;
                    }
                }
                else {
                    // The local copy is removed when no item exists and none may be created.
                    deleteLocalFile(fileMetadata);
                    OSLog.w(LOG_TAG, "Existing FaItem not found and createIfMissing is false. No update performed.");
                }
            }
        }
        catch (StringIndexOutOfBoundsException e) {
            // The file seems to be corrupted: delete the local and remote copies
            deleteLocalFile(fileMetadata);
            mDbxClientV2.files().deleteV2(fileMetadata.getPathLower());
        }
        catch (Exception e) {
            // Any other failure removes the local copy before rethrowing, while the category path
            // keeps its local file in the same case.
            deleteLocalFile(fileMetadata);
            OSLog.e(LOG_TAG, "updateOrCreateItem", e);
            throw e;
        }

        OSLog.d(LOG_TAG, "updateOrCreateItem complete. status: [" + rc + "]");
        return rc;
    }

    /**
     * Looks up the category by the id as given, then once more by the uppercased id; for example,
     * 'ab12-cd' is retried as 'AB12-CD'. Returns null when neither lookup matches.
     */
    private Category getExistingCategory(String categoryId) {
        PersistenceManager persistenceManager = PersistenceManager.getInstance(persistenceContext);
        Category category = persistenceManager.findByCategoryId(categoryId);
        if (category == null) {
            // Not found: retry with the uppercase id
            String uppercaseCategoryId = categoryId.toUpperCase();
            category = persistenceManager.findByCategoryId(uppercaseCategoryId);
        }

        return category;
    }

    /**
     * Reconciles the stored field values of item with the parsed ones, keyed by field name. Stored
     * names missing from the update are deleted, shared names are merged and updated when merge
     * reports a change, and new names are attached to item, inserted and appended to its list.
     * Example: stored {user, pass} and parsed {pass, url} delete user, merge pass and insert url,
     * returning true. Returns false only when nothing was deleted, inserted or changed.
     */
    private boolean mergeFieldValues(Item item, List<FieldValue> updatedFieldValues) throws ContextNotFoundException {
        OSLog.d(LOG_TAG, "mergeFieldValues begin.");
        boolean changed = false;
        PersistenceManager persistenceManager = PersistenceManager.getInstance(persistenceContext);

        Map<String, FieldValue> fieldValueMap = initMap(item.getFieldValues());
        Map<String, FieldValue> updatedFieldValueMap = initMap(updatedFieldValues);

        for (Map.Entry<String, FieldValue> entry : fieldValueMap.entrySet()) {
            if (!updatedFieldValueMap.containsKey(entry.getKey())) {
                // Delete the field value that no longer exists
                persistenceManager.delete(entry.getValue());
                changed = true;
            }
            else {
                if (entry.getValue().merge(updatedFieldValueMap.get(entry.getKey()))) {
                    FieldValue fieldValue = entry.getValue();
                    persistenceManager.update(fieldValue);
                    changed = true;
                }
            }
        }

        // This second pass runs over the parsed values so that additions are found; the first pass
        // sees only names already stored.
        for (Map.Entry<String, FieldValue> entry : updatedFieldValueMap.entrySet()) {
            if (!fieldValueMap.containsKey(entry.getKey())) {
                // new field value was added
                entry.getValue().setItem(item);
                persistenceManager.insert(entry.getValue());
                item.getFieldValues().add(entry.getValue());
                changed = true;
            }
        }

        OSLog.d(LOG_TAG, "mergeFieldValues complete. merged: [" + changed + "]");
        return changed;
    }

    /**
     * Indexes values by field name; when two values share a name, the later one in the list
     * replaces the earlier.
     */
    private Map<String, FieldValue> initMap(List<FieldValue> fieldValues) {
        Map<String, FieldValue> map = new HashMap<>();

        for (FieldValue f : fieldValues) {
            map.put(f.getFieldName(), f);
        }

        return map;
    }
}
