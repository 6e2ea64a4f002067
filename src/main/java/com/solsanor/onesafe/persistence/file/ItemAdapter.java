/*
 * Maps an Item to and from a property-list dictionary and stores the item's image and attachment
 * files. mapFrom writes the scalar fields, then rebuilds the FIELD_VALUES array of per-field
 * dictionaries, then saves or removes the icon. mapTo reads the same keys back, rewrites the
 * template name through the config items, and appends the decoded field values. Every file goes in
 * a folder named from the item id, inside its category's folder, and that folder is created on
 * demand. Attachments are kept in files named "file" and "file2". The second file is used only for
 * double-image scan documents.
 */
package com.solsanor.onesafe.persistence.file;

import android.graphics.Bitmap;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.io.sync.CoordinationEvent;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ItemAdapter extends PListAdapter {

    @Override
    public void mapTo(Object dst) throws CryptoException {
        Item item = ((Item) dst);

        OSLog.v(LOG_TAG, "BEGIN mapTo[ " + item.getEntityId() + "]");

        item.setAllOrder(getFloatValue("ALL_ORDER"));
        item.setBackgroundImage(getStringValue("BackgroundImage"));
        item.setCategoryName(getStringValue("CAT_NAME"));
        item.setConfigTypeName(getStringValue("CONFIG_TYPENAME"));
        item.setCreateDate(getDateValue("CREATED_DATE"));
        item.setCurrentOpenedTab(getStringValue("CURRENT_OPENED_TAB"));
        item.setCustomBackground(getBooleanValue("HAS_CUSTOM_BACKGROUND"));
        item.setIsDefault(getStringValue("IS_DEFAULT"));
        item.setDescription(getStringValue("DESCRIPTION"));
        item.setEncFileName(getData("ENC_FILE_NAME"));
        item.setEncIconUrl(getData("encIconURL"));

        item.setEncItemName(getData("ENC_ITEM_NAME"));


        item.setEncryptDevice(getStringValue("ENCRYPT_DEVICE"));
        item.setFavOrder(getFloatValue("FAV_ORDER"));
        // IS_FAVORITE is stored as a string, the counterpart of mapBooleanToString in mapFrom;
        // HAS_CUSTOM_BACKGROUND instead goes through an integer.
        item.setFavorite(mapStringToBoolean(getStringValue("IS_FAVORITE")));
        item.setItemId(getStringValue("ITEM_ID"));
        item.setItemIdAtCreation(getStringValue("itemIdAtCreation"));
        // The modified date is set only when the key is present, so a file without it leaves the
        // item's current value untouched.
        if (containsKey("MODIFIED_DATE")) {
            item.setModifiedDate(getDateValue("MODIFIED_DATE"));
        }
        item.setOrder(getFloatValue("ORDER"));
        item.setSearchCriteria(getStringValue("SEARCH_CRITERIA"));


        item.setStatus(getIntValue("STATUS"));
        // Every load passes the template name through upgradeTemplateItemName. That call loads and
        // decrypts all config items, so its cost grows with the number of config items.
        item.setTemplateItemName(upgradeTemplateItemName(getStringValue("TEMPLATE_ITEMNAME")));
        item.setXibName(getStringValue("XIB_NAME"));
        item.setIsPackageFile(getBooleanValue("isPackageFile"));
        item.setLastOpeningDate(getDateValue("lastOpeningDate"));
        item.setOpeningCount(getIntValue("openingCount"));
        // The decoded values are appended to whatever the item's list already holds.
        item.getFieldValues().addAll(getFieldValues());
        OSLog.v(LOG_TAG, "COMPLETE mapTo [ " + item.getEntityId() + "]");
    }

    // Replaces a template name with the id of the config item whose decrypted name matches it
    private String upgradeTemplateItemName(String templateItemName) {
        String upgradedTemplate = templateItemName;
        if (templateItemName != null) {
            // GENERIC_PICTURE is kept as it is and is never looked up among the config items.
            if (!templateItemName.equals("GENERIC_PICTURE")) {
                List<Item> configItems = PersistenceManager.getConfigInstance().loadAllItems();
                for (Item item : configItems) {
                    try {
                        // The first config item whose decrypted name equals the template name
                        // wins. Items without an encrypted name are skipped.
                        if (item.getEncItemName() != null && CryptoUtils.decryptDataToString(item.getEncItemName(), KeyManagerFactory.getConfigKey()).equals(templateItemName)) {
                            return item.getItemId();
                        }
                    } catch (InvalidPasswordException e) {
                        e.printStackTrace();
                        // In this case nothing to do
                    }
                }
            }
        }
        // A null name, GENERIC_PICTURE, or a name with no match comes back unchanged.
        return upgradedTemplate;
    }

    @Override
    public void mapFrom(Object src, boolean createJournalEntry) throws CryptoException {
        Item item = (Item) src;

        OSLog.v(LOG_TAG, "BEGIN mapFrom [ " + item.getEntityId() + "]");
        put("ALL_ORDER", item.getAllOrder());
        put("BackgroundImage", item.getBackgroundImage());
        put("CAT_NAME", item.getCategoryName());
        put("CONFIG_TYPENAME", item.getConfigTypeName());
        put("CREATED_DATE", item.getCreateDate());
        put("CURRENT_OPENED_TAB", item.getCurrentOpenedTab());
        put("HAS_CUSTOM_BACKGROUND", mapBooleanToInteger(item.getCustomBackground()));
        put("IS_DEFAULT", item.getIsDefault());
        put("DESCRIPTION", item.getDescription());
        put("ENC_FILE_NAME", item.getEncFileName());
        put("encIconURL", item.getEncIconUrl());
        put("ENC_ITEM_NAME", item.getEncItemName());
        put("ENCRYPT_DEVICE", item.getEncryptDevice());
        put("FAV_ORDER", item.getFavOrder());
        put("IS_FAVORITE", mapBooleanToString(item.getFavorite()));
        put("ITEM_ID", item.getItemId());
        put("itemIdAtCreation", item.getItemIdAtCreation());
        // MODIFIED_DATE is always written, even though mapTo reads it only when the key exists.
        put("MODIFIED_DATE", item.getModifiedDate());
        put("class", "ITEM");
        put("ORDER", item.getOrder());
        put("SEARCH_CRITERIA", item.getSearchCriteria());
        put("STATUS", item.getStatus());
        put("TEMPLATE_ITEMNAME", item.getTemplateItemName());
        put("XIB_NAME", item.getXibName());
        put("isPackageFile", item.getIsPackageFile());
        put("lastOpeningDate", item.getLastOpeningDate());
        put("openingCount", item.getOpeningCount());
        // The list is copied into an array so that setFieldValues can rebuild the whole
        // FIELD_VALUES entry from it.
        FieldValue[] fields = new FieldValue[item.getFieldValues().size()];
        item.getFieldValues().toArray(fields);
        setFieldValues(fields);

        // This follows the same rule as category icons, but with the file "icon": the image is
        // saved once per set save flag, and it is removed whenever there is no custom background
        // or no image.
        if (item.getCustomBackground() == Boolean.TRUE && item.getImage() != null) {
            if (item.isSaveImage()) {
                saveImage(item, createJournalEntry);
                //Clear this flag
                item.setSaveImage(false);
            }
        }
        else {
            removeFile(item, "icon", createJournalEntry);
        }


        OSLog.v(LOG_TAG, "COMPLETE mapFrom [ " + item.getEntityId() + "]");
    }

    @Override
    protected File getPersistenceDirectory(Object object) {
        Item item = (Item) object;
        try {
            // The path is <root>/c_<categoryId>/i_<itemId>; for category "3" and item "9" that is
            // <root>/c_3/i_9. An item without a category makes the folder name null, and new File
            // then throws NullPointerException, which the catch below handles.
            File parentDirectory = new File(getRootPersistenceDirectory(), CategoryAdapter.getPersistenceDirectoryName(item.getCategory()));
            File result = new File(parentDirectory, "i_" + item.getItemId());
            // The folder is created on demand so that attachment and image writes find it. The
            // result of mkdirs is not checked.
            if (!result.exists()) {
                result.mkdirs();
            }
            return result;
        } catch (Exception e) {
            // Any failure comes back as null. The attachment save methods turn that into a
            // CryptoException, and createAttachment returns null.
            return null;
        }
    }

    @Override
    public boolean supports(Class<?> type) {
        return Item.class.isAssignableFrom(type);
    }

    @Override
    public String getFileName(Object entity) {
        return "item-info.plist";
    }

    @Override
    public void saveImage(BaseEntity entity, boolean createJournalEntry) throws CryptoException {
        // Item images use the item's own key, unlike category icons, which use the config key.
        saveImage(entity, "icon", entity.getKey(), createJournalEntry);
    }

    @Override
    public Bitmap loadImage(BaseEntity entity) throws CryptoException {
        return loadImage(entity, "icon", entity.getKey());
    }

    private void saveAttachment(Item item, Attachment attachment, String fileName, boolean createJournalEntry) throws CryptoException {
        File directory = getPersistenceDirectory(item);
        if (directory == null) {
            throw new CryptoException("Exception occurred during processing of attachments!", new IOException("Persistence directory unavailable"));
        }
        File attachmentFile = new File(directory, fileName);

        // The file's existence is checked before FileOutputStream creates it, so a new file fires
        // CREATE and an overwrite fires MODIFY.
        CoordinationEvent eventToFire = (attachmentFile.exists() ? CoordinationEvent.MODIFY : CoordinationEvent.CREATE);
        FileOutputStream fos = null;
        try {
            // A null attachment writes nothing and fires no event, and any existing file is left
            // in place.
            if (attachment != null) {
                OSLog.v(LOG_TAG, "BEGIN SAVE ATTACHMENT: [" + attachmentFile.getAbsolutePath() + "]");
                // The attachment is given the item's key before it is marshalled; the overload
                // below takes the key from the caller instead.
                attachment.setKey(item.getKey());
                fos = new FileOutputStream(attachmentFile);
                attachment.setOutputStream(fos);

                attachment.marshal();

                if (createJournalEntry) {
                    notify(eventToFire, attachmentFile);
                }
                OSLog.v(LOG_TAG, "COMPLETE SAVE ATTACHMENTS");
            }
        } catch (Exception ex) {
            // Any failure, including I/O errors, is rethrown as a CryptoException with the
            // original exception as its cause.
            throw new CryptoException("Exception occurred during processing of attachments!", ex);
        } finally {
            // The stream is closed whether or not marshal succeeded. A failure while closing is
            // only logged and does not replace an earlier exception.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    OSLog.e(LOG_TAG, "IOException occurred while closing the Stream.", e);
                }
            }
        }
    }

    private void saveAttachment(Item item, Attachment attachment, String fileName, boolean createJournalEntry, byte[] specificKey) throws CryptoException {
        File directory = getPersistenceDirectory(item);
        if (directory == null) {
            throw new CryptoException("Exception occurred during processing of attachments!", new IOException("Persistence directory unavailable"));
        }
        File attachmentFile = new File(directory, fileName);

        CoordinationEvent eventToFire = (attachmentFile.exists() ? CoordinationEvent.MODIFY : CoordinationEvent.CREATE);
        FileOutputStream fos = null;
        try {
            if (attachment != null) {
                OSLog.v(LOG_TAG, "BEGIN SAVE ATTACHMENT: [" + attachmentFile.getAbsolutePath() + "]");
                // The caller's key is used here in place of the item's own key.
                attachment.setKey(specificKey);
                fos = new FileOutputStream(attachmentFile);
                attachment.setOutputStream(fos);

                attachment.marshal();

                if (createJournalEntry) {
                    notify(eventToFire, attachmentFile);
                }
                OSLog.v(LOG_TAG, "COMPLETE SAVE ATTACHMENTS");
            }
        } catch (Exception ex) {
            throw new CryptoException("Exception occurred during processing of attachments!", ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    OSLog.e(LOG_TAG, "IOException occurred while closing the Stream.", e);
                }
            }
        }
    }

    @Override
    public void saveAttachment1(BaseEntity entity, Attachment attachment, boolean createJournalEntry) throws CryptoException {
        Item i = (Item) entity;
        saveAttachment(i, attachment, "file", createJournalEntry);
    }

    @Override
    public void saveAttachment1(BaseEntity entity, Attachment attachment, boolean createJournalEntry, byte[] specificKey) throws CryptoException {
        Item i = (Item) entity;
        saveAttachment(i, attachment, "file", createJournalEntry, specificKey);
    }

    @Override
    public void saveAttachment2(BaseEntity entity, Attachment attachment, boolean createJournalEntry) throws CryptoException {
        Item i = (Item) entity;
        // The second attachment is written only for ScanDoubleImage documents; for any other type
        // the call silently does nothing.
        if (i.getDocumentType() == Item.DocumentType.ScanDoubleImage)
            saveAttachment(i, attachment, "file2", createJournalEntry);
    }

    @Override
    public Attachment loadAttachment1(BaseEntity entity) throws CryptoException {
        Item i = (Item) entity;
        return createAttachment(i, "file");
    }

    @Override
    public Attachment loadAttachment2(BaseEntity entity) throws CryptoException {
        Item i = (Item) entity;
        // Only ScanDoubleImage items look for "file2"; every other type gets null.
        return i.getDocumentType() == Item.DocumentType.ScanDoubleImage ?
                createAttachment(i, "file2") : null;
    }

    private Attachment createAttachment(Item item, String fileName) throws CryptoException {

        File directory = getPersistenceDirectory(item);
        if (directory == null) {
            return null;
        }
        File attachmentFile = new File(directory, fileName);
        Attachment result = null;

        // A missing file gives null. When the file exists, the attachment is only pointed at it
        // with the item's key, and its content is not read here.
        if (attachmentFile.exists()) {
            result = new Attachment();
            result.setInputFile(attachmentFile);
            result.setKey(item.getKey());
        }

        return result;
    }

    public List<FieldValue> getFieldValues() {
        // Each array element must be an NSDictionary; any other element fails the cast below with
        // ClassCastException.
        NSObject[] fieldValues = getNSObjectArray("FIELD_VALUES");
        FieldValue[] result = new FieldValue[fieldValues.length];
        int index = 0;
        for (NSObject obj : fieldValues) {
            NSDictionary fieldValueDict = (NSDictionary) obj;
            result[index] = new FieldValue();
            result[index].setEncJavaPath(getData(fieldValueDict, "ENC_JAVA_PATH"));
            result[index].setEncStringContent(getData(fieldValueDict, "ENC_STRING_CONTENT"));
            result[index].setEncUrl(getData(fieldValueDict, "ENC_URL"));
            result[index].setFieldName(getStringValue(fieldValueDict, "FIELD_NAME"));
            result[index].setFormFieldName(getStringValue(fieldValueDict, "form_field_name"));
            result[index].setFormFieldMapping(getStringValue(fieldValueDict, "form_field_mapping"));
            result[index].setType(getStringValue(fieldValueDict, "TYPE"));
            result[index].setModifiedDate(getDateValue(fieldValueDict, "modificationDate"));
            index++;
        }

        // Arrays.asList returns a fixed-size list backed by the array, so callers copy it rather
        // than add to it.
        return Arrays.asList(result);
    }

    private void setFieldValues(FieldValue[] values) {
        NSDictionary[] fieldValues = new NSDictionary[values.length];
        int i = 0;
        for (FieldValue fieldValue : values) {
            fieldValues[i] = new NSDictionary();

            // Null properties are left out of the dictionary instead of being stored as empty
            // entries.
            if (fieldValue.getEncJavaPath() != null)
                fieldValues[i].put("ENC_JAVA_PATH", fieldValue.getEncJavaPath());

            if (fieldValue.getEncStringContent() != null)
                fieldValues[i].put("ENC_STRING_CONTENT", fieldValue.getEncStringContent());

            if (fieldValue.getEncUrl() != null)
                fieldValues[i].put("ENC_URL", fieldValue.getEncUrl());

            if (fieldValue.getFieldName() != null)
                fieldValues[i].put("FIELD_NAME", fieldValue.getFieldName());

            if (fieldValue.getFormFieldName() != null)
                fieldValues[i].put("form_field_name", fieldValue.getFormFieldName());

            if (fieldValue.getFormFieldMapping() != null)
                fieldValues[i].put("form_field_mapping", fieldValue.getFormFieldMapping());

            if (fieldValue.getType() != null)
                fieldValues[i].put("TYPE", fieldValue.getType());

            if (fieldValue.getModifiedDate() != null)
                fieldValues[i].put("modificationDate", fieldValue.getModifiedDate());

            // Each dictionary is tagged with the class FIELD_VALUE, in the same way as the ITEM
            // and CATEGORY tags on the root dictionary.
            fieldValues[i].put("class", "FIELD_VALUE");

            i++;
        }

        NSArray fieldValuesArray = new NSArray(fieldValues);
        // This replaces any previous array entirely, so field values removed from the item also
        // disappear from the file, and the order of the list is kept.
        getRootDict().put("FIELD_VALUES", fieldValuesArray);
    }
}
