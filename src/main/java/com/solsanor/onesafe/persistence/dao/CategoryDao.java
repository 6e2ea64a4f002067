/*
 * Maps Category objects to rows of the ZCATEGORY SQLite table for the greenDAO framework.
 * createTable and dropTable manage the table and its two indexes. bindValues writes an entity's 21
 * fields into a prepared statement, and the two readEntity methods rebuild them from a cursor.
 * Each path uses the same fixed column order, listed in Properties, so a column's property ordinal
 * is its cursor offset and the ordinal plus one is its bind position. After an insert the new row
 * id is copied back into the entity, and loaded entities are handed the session this DAO was built
 * with.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.Category;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "ZCATEGORY".
*/
public class CategoryDao extends ObservableDao<Category, Long> {

    public static final String TABLENAME = "ZCATEGORY";
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes that null on to each entity.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, shared by createTable, bindValues and
         * readEntity, and the fourth marks Z_PK as the primary key. Renumbering one property
         * without changing all three breaks reads and writes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        public final static Property MasterCodeProtected = new Property(1, Boolean.class, "masterCodeProtected", false, "ZIS_MASTER_CODE_PROTECTED");
        public final static Property Order = new Property(2, Float.class, "order", false, "ZORDER");
        /**
         * Date properties are stored as INTEGER epoch milliseconds, written from Date.getTime and
         * read back through new Date(long).
         */
        public final static Property PasswordLastChangedDate = new Property(3, Date.class, "passwordLastChangedDate", false, "ZPASSWORD_LAST_CHANGED_DATE");
        public final static Property CreateDate = new Property(4, Date.class, "createDate", false, "ZCREATIONDATE");
        public final static Property Background = new Property(5, String.class, "background", false, "ZBACKGROUND");
        public final static Property CustomStandard = new Property(6, String.class, "customStandard", false, "ZCUSTOM_STANDARD");
        public final static Property DefaultCategory = new Property(7, String.class, "defaultCategory", false, "ZDEFAULT_CATEGORY");
        public final static Property Description = new Property(8, String.class, "description", false, "ZDESC");
        public final static Property EncryptDevice = new Property(9, String.class, "encryptDevice", false, "ZENCRYPT_DEVICE");
        public final static Property HelpText = new Property(10, String.class, "helpText", false, "ZHELP_TEXT");
        public final static Property Icon = new Property(11, String.class, "icon", false, "ZICON");
        public final static Property IphoneBackground = new Property(12, String.class, "iphoneBackground", false, "ZIPHONE_BACKGROUND");
        public final static Property Name = new Property(13, String.class, "name", false, "ZNAME");
        public final static Property CategoryId = new Property(14, String.class, "categoryId", false, "ZCATEGORYID");
        /**
         * The six byte-array properties map to BLOB columns and are written and read as raw bytes
         * with no conversion.
         */
        public final static Property EncPassword = new Property(15, byte[].class, "encPassword", false, "ZENC_PASSWORD");
        public final static Property EncPasswordType = new Property(16, byte[].class, "encPasswordType", false, "ZENC_PASSWORD_TYPE");
        public final static Property EncSecAnswer1 = new Property(17, byte[].class, "encSecAnswer1", false, "ZENC_SEC_ANSWER_1");
        public final static Property EncSecAnswer2 = new Property(18, byte[].class, "encSecAnswer2", false, "ZENC_SEC_ANSWER_2");
        public final static Property EncSecQuestion1 = new Property(19, byte[].class, "encSecQuestion1", false, "ZENC_SEC_QUESTION_1");
        public final static Property EncSecQuestion2 = new Property(20, byte[].class, "encSecQuestion2", false, "ZENC_SEC_QUESTION_2");
    }


    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to both indexes, so calling with true on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Besides the key, ZCREATIONDATE and ZCATEGORYID are the only NOT NULL columns, matching
        // the two fields that bindValues binds without a null check.
        db.execSQL("CREATE TABLE " + constraint + "'ZCATEGORY' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZIS_MASTER_CODE_PROTECTED' INTEGER," + // 1: masterCodeProtected
                "'ZORDER' REAL," + // 2: order
                "'ZPASSWORD_LAST_CHANGED_DATE' INTEGER," + // 3: passwordLastChangedDate
                "'ZCREATIONDATE' INTEGER NOT NULL ," + // 4: createDate
                "'ZBACKGROUND' TEXT," + // 5: background
                "'ZCUSTOM_STANDARD' TEXT," + // 6: customStandard
                "'ZDEFAULT_CATEGORY' TEXT," + // 7: defaultCategory
                "'ZDESC' TEXT," + // 8: description
                "'ZENCRYPT_DEVICE' TEXT," + // 9: encryptDevice
                "'ZHELP_TEXT' TEXT," + // 10: helpText
                "'ZICON' TEXT," + // 11: icon
                "'ZIPHONE_BACKGROUND' TEXT," + // 12: iphoneBackground
                "'ZNAME' TEXT," + // 13: name
                "'ZCATEGORYID' TEXT NOT NULL ," + // 14: categoryId
                "'ZENC_PASSWORD' BLOB," + // 15: encPassword
                "'ZENC_PASSWORD_TYPE' BLOB," + // 16: encPasswordType
                "'ZENC_SEC_ANSWER_1' BLOB," + // 17: encSecAnswer1
                "'ZENC_SEC_ANSWER_2' BLOB," + // 18: encSecAnswer2
                "'ZENC_SEC_QUESTION_1' BLOB," + // 19: encSecQuestion1
                "'ZENC_SEC_QUESTION_2' BLOB);"); // 20: encSecQuestion2
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CATEGORY_NAME ON ZCATEGORY" +
                " (ZNAME);");
        // Makes categoryId unique, so inserting a second row with the same ZCATEGORYID fails with
        // a constraint error. ZNAME, by contrast, is indexed only for lookups and may repeat.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "UNQ_IDX_CATEGORY_ID ON ZCATEGORY" +
                " (ZCATEGORYID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes both indexes created above.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZCATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // A null field is skipped rather than bound, so values left from the previous entity must
        // be cleared first. Without this, a reused statement would carry old values into a column
        // whose field is now null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions start at 1 while property ordinals start at 0. So id (ordinal 0) goes
            // to parameter 1 and, for example, name (ordinal 13) to parameter 14.
            stmt.bindLong(1, id);
        }
 
        Boolean masterCodeProtected = entity.getMasterCodeProtected();
        if (masterCodeProtected != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(2, masterCodeProtected ? 1L: 0L);
        }
 
        Float order = entity.getOrder();
        if (order != null) {
            // The Float is widened to double for binding and read back with getFloat, so the value
            // makes a float round trip.
            stmt.bindDouble(3, order);
        }
 
        Date passwordLastChangedDate = entity.getPasswordLastChangedDate();
        if (passwordLastChangedDate != null) {
            stmt.bindLong(4, passwordLastChangedDate.getTime());
        }
        // Bound without a null check, so a Category with no creation date throws
        // NullPointerException here instead of writing a row.
        stmt.bindLong(5, entity.getCreateDate().getTime());
 
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(6, background);
        }
 
        String customStandard = entity.getCustomStandard();
        if (customStandard != null) {
            stmt.bindString(7, customStandard);
        }
 
        String defaultCategory = entity.getDefaultCategory();
        if (defaultCategory != null) {
            stmt.bindString(8, defaultCategory);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        String encryptDevice = entity.getEncryptDevice();
        if (encryptDevice != null) {
            stmt.bindString(10, encryptDevice);
        }
 
        String helpText = entity.getHelpText();
        if (helpText != null) {
            stmt.bindString(11, helpText);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(12, icon);
        }
 
        String iphoneBackground = entity.getIphoneBackground();
        if (iphoneBackground != null) {
            stmt.bindString(13, iphoneBackground);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(14, name);
        }
        // Also bound unconditionally, matching the NOT NULL unique ZCATEGORYID column, so
        // categoryId must be set before an insert or update.
        stmt.bindString(15, entity.getCategoryId());
 
        byte[] encPassword = entity.getEncPassword();
        if (encPassword != null) {
            stmt.bindBlob(16, encPassword);
        }
 
        byte[] encPasswordType = entity.getEncPasswordType();
        if (encPasswordType != null) {
            stmt.bindBlob(17, encPasswordType);
        }
 
        byte[] encSecAnswer1 = entity.getEncSecAnswer1();
        if (encSecAnswer1 != null) {
            stmt.bindBlob(18, encSecAnswer1);
        }
 
        byte[] encSecAnswer2 = entity.getEncSecAnswer2();
        if (encSecAnswer2 != null) {
            stmt.bindBlob(19, encSecAnswer2);
        }
 
        byte[] encSecQuestion1 = entity.getEncSecQuestion1();
        if (encSecQuestion1 != null) {
            stmt.bindBlob(20, encSecQuestion1);
        }
 
        byte[] encSecQuestion2 = entity.getEncSecQuestion2();
        if (encSecQuestion2 != null) {
            stmt.bindBlob(21, encSecQuestion2);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Category entity) {
        // The base class runs first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of the entity's block, offset + 0, which is Z_PK.
        // A NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Columns are read by position starting at offset, so the cursor must list them in
        // Properties order; the offset lets a query place Category columns after other columns.
        // Each nullable column is checked with isNull first, because getLong, getFloat and
        // getShort return 0 for NULL and would hide a missing value.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // masterCodeProtected
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // order
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // passwordLastChangedDate
            new java.util.Date(cursor.getLong(offset + 4)), // createDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // background
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // customStandard
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // defaultCategory
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // encryptDevice
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // helpText
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // icon
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // iphoneBackground
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // name
            cursor.getString(offset + 14), // categoryId
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // encPassword
            cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16), // encPasswordType
            cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17), // encSecAnswer1
            cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18), // encSecAnswer2
            cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19), // encSecQuestion1
            cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20) // encSecQuestion2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Fills an existing instance from the same column layout as the constructor-based
        // readEntity, overwriting every field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMasterCodeProtected(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setOrder(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setPasswordLastChangedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCreateDate(new java.util.Date(cursor.getLong(offset + 4)));
        entity.setBackground(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCustomStandard(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDefaultCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEncryptDevice(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHelpText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIcon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIphoneBackground(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCategoryId(cursor.getString(offset + 14));
        entity.setEncPassword(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
        entity.setEncPasswordType(cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16));
        entity.setEncSecAnswer1(cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17));
        entity.setEncSecAnswer2(cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18));
        entity.setEncSecQuestion1(cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19));
        entity.setEncSecQuestion2(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // Z_PK is an INTEGER PRIMARY KEY and therefore the SQLite rowid. When the entity's id was
        // null at insert, the id SQLite chose is written back into the entity and returned as the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Category entities may be updated.
        return true;
    }
    
}
