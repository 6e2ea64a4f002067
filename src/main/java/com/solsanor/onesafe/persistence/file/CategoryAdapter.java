/*
 * Maps a Category to and from the key/value dictionary of a property-list file and decides where
 * that file and the category's icon live. mapFrom copies each category property into the
 * dictionary under a fixed key, and mapTo reads the same keys back into a Category. mapFrom also
 * writes or removes the encrypted icon file. Files go under the root persistence directory in a
 * folder named from the category id. ItemAdapter reuses that folder name to place items inside
 * their category's folder.
 */
package com.solsanor.onesafe.persistence.file;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Category;

import java.io.File;
import java.util.Date;

public class CategoryAdapter extends PListAdapter {

    @Override
    public void mapTo(Object dst) throws CryptoException {
        if (dst == null) {
            throw new IllegalArgumentException("mapTo: Supplied object cannot be null!");
        }

        // Any object that is not a Category fails this cast with ClassCastException; supports()
        // reports which types this adapter accepts.
        Category c = (Category) dst;

        c.setBackground(getStringValue("BACKGROUND"));
        // A missing creation date falls back to the current time, while PASSWORD_LAST_CHANGED_DATE
        // uses the read without a default.
        c.setCreateDate(getDateValue("creationDate", new Date()));
        c.setCustomStandard(getStringValue("CUSTOM_STANDARD"));
        c.setDefaultCategory(getStringValue("DEFAULT_CATEGORY"));
        c.setDescription(getStringValue("DESC"));
        c.setEncPassword(getData("ENC_PASSWORD"));
        c.setEncPasswordType(getData("ENC_PASSWORD_TYPE"));
        c.setEncryptDevice(getStringValue("ENCRYPT_DEVICE"));
        c.setEncSecAnswer1(getData("ENC_SEC_ANSWER_1"));
        c.setEncSecAnswer2(getData("ENC_SEC_ANSWER_2"));
        c.setEncSecQuestion1(getData("ENC_SEC_QUESTION_1"));
        c.setEncSecQuestion2(getData("ENC_SEC_QUESTION_2"));
        c.setHelpText(getStringValue("HELP_TEXT"));
        c.setCategoryId(getStringValue("categoryId"));
        c.setIphoneBackground(getStringValue("IPHONE_BACKGROUND"));
        // mapFrom writes this flag as the integer 1 or 0 rather than as a boolean.
        c.setMasterCodeProtected(getBooleanValue("IS_MASTER_CODE_PROTECTED"));
        c.setName(getStringValue("NAME"));
        c.setOrder(getFloatValue("ORDER"));
        c.setPasswordLastChangedDate(getDateValue("PASSWORD_LAST_CHANGED_DATE"));
        c.setIcon(getStringValue("ICON"));
    }

    @Override
    public void mapFrom(Object src, boolean createJournalEntry) throws CryptoException {
        if (src == null) {
            throw new IllegalArgumentException("mapFrom: Supplied object cannot be null!");
        }

        Category c = (Category) src;

        put("BACKGROUND", c.getBackground());
        put("creationDate", c.getCreateDate());
        put("CUSTOM_STANDARD", c.getCustomStandard());
        put("DEFAULT_CATEGORY", c.getDefaultCategory());
        put("DESC", c.getDescription());
        put("ENC_PASSWORD", c.getEncPassword());
        put("ENC_PASSWORD_TYPE", c.getEncPasswordType());
        put("ENCRYPT_DEVICE", c.getEncryptDevice());
        put("ENC_SEC_ANSWER_1", c.getEncSecAnswer1());
        put("ENC_SEC_ANSWER_2", c.getEncSecAnswer2());
        put("ENC_SEC_QUESTION_1", c.getEncSecQuestion1());
        put("ENC_SEC_QUESTION_2", c.getEncSecQuestion2());
        put("HELP_TEXT", c.getHelpText());
        put("categoryId", c.getCategoryId());
        put("IPHONE_BACKGROUND", c.getIphoneBackground());
        put("IS_MASTER_CODE_PROTECTED", (c.getMasterCodeProtected() == true ? 1 : 0));
        put("NAME", c.getName());
        put("ORDER", c.getOrder());
        put("PASSWORD_LAST_CHANGED_DATE", c.getPasswordLastChangedDate());
        // The class tag CATEGORY is written on every save, but mapTo never reads it back.
        put("class", "CATEGORY");
        put("ICON", c.getIcon());

        // The icon is written only when the category has a custom icon, holds an image and has its
        // save flag set. The flag is then cleared, so later saves skip the unchanged file. In
        // every other case any stored categoryIcon file is removed, so dropping a custom icon
        // leaves no stale file behind.
        if (c.hasCustomIcon() && c.getImage() != null) {
            if (c.isSaveImage()) {
                saveImage(c, createJournalEntry);
                //Clear this flag
                c.setSaveImage(false);
            }
        }
        else {
            removeFile(c, "categoryIcon", createJournalEntry);
        }
    }

    @Override
    protected File getPersistenceDirectory(Object object) {
        // For a category id "7" this gives <root>/c_7; unlike ItemAdapter, the directory is not
        // created here.
        return new File(getRootPersistenceDirectory(),
                CategoryAdapter.getPersistenceDirectoryName((Category) object));
    }

    @Override
    public boolean supports(Class<?> type) {
        return Category.class.isAssignableFrom(type);
    }

    @Override
    public String getFileName(Object entity) {
        return "category-info.plist";
    }

    @Override
    public void saveImage(BaseEntity entity, boolean createJournalEntry) throws CryptoException {
        // Category icons are encrypted with the shared config key rather than a per-entity key,
        // and loadImage reads them with that same key.
        saveImage(entity, "categoryIcon", KeyManagerFactory.getConfigKey(), createJournalEntry);
    }

    @Override
    public Bitmap loadImage(BaseEntity entity) throws CryptoException {
        return loadImage(entity, "categoryIcon", KeyManagerFactory.getConfigKey());
    }

    /**
     * Categories hold no attachments: each save method here writes nothing, and each load method
     * returns null.
     */
    @Override
    public void saveAttachment1(BaseEntity entity, Attachment attachment, boolean createJournalEntry) throws CryptoException {
    }

    @Override
    public void saveAttachment1(BaseEntity entity, Attachment attachment, boolean createJournalEntry, byte[] specificKey) throws CryptoException {
    }

    @Override
    public void saveAttachment2(BaseEntity entity, Attachment attachment, boolean createJournalEntry) throws CryptoException {
    }

    @Override
    public Attachment loadAttachment1(BaseEntity entity) throws CryptoException {
        return null;
    }

    @Override
    public Attachment loadAttachment2(BaseEntity entity) throws CryptoException {
        return null;
    }

    /**
     * A null category yields a null name. ItemAdapter passes this name to new File, which throws
     * NullPointerException on a null child; it catches that exception and returns null.
     */
    static String getPersistenceDirectoryName(Category category) {
        if (category != null) {
            return "c_" + category.getCategoryId();
        } else {
            return null;
        }
    }
}
