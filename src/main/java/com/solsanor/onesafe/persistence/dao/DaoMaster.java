/*
 * Lists the eight DAO classes of the database and ties them to one schema version. createAllTables
 * and dropAllTables run each DAO's table method in a fixed order. OpenHelper builds a new database
 * at SCHEMA_VERSION, and DevOpenHelper brings an older file up to date by adding columns in place.
 * The constructor registers one config per DAO class, and each newSession call builds a DaoSession
 * from that shared map.
 */
package com.solsanor.onesafe.persistence.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsanor.onesafe.utils.OSLog;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 7;
    /**
     * Each SCHEMA_VERSION_PRE_ constant is compared with oldVersion in onUpgrade. A database older
     * than the constant lacks the columns added in that step.
     */
    public static final int SCHEMA_VERSION_PRE_BROWSER_EXTENSION = 4;
    public static final int SCHEMA_VERSION_PRE_MODIFICATION_DATE = 7;
    public static final int SCHEMA_VERSION_PRE_OPENING_COUNT = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TypeSectionDao.createTable(db, ifNotExists);
        TypeDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        PreviewSetDao.createTable(db, ifNotExists);
        ItemDao.createTable(db, ifNotExists);
        FieldValueDao.createTable(db, ifNotExists);
        ItemFieldDao.createTable(db, ifNotExists);
        FieldSectionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TypeSectionDao.dropTable(db, ifExists);
        TypeDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        PreviewSetDao.dropTable(db, ifExists);
        ItemDao.dropTable(db, ifExists);
        FieldValueDao.dropTable(db, ifExists);
        ItemFieldDao.dropTable(db, ifExists);
        FieldSectionDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SCHEMA_VERSION is passed to SQLiteOpenHelper, which calls onCreate for a new file
            // and onUpgrade when the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            OSLog.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes true so that existing tables and indexes are left as they are.
            createAllTables(db, true);
        }
    }
    
    /** Upgrades the schema by adding the missing columns. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            OSLog.e("GreenDao", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            // Starting from SCHEMA_VERSION_PRE_BROWSER_EXTENSION pre-existing items
            // will have NULL Item.IsPackageFile
            if(oldVersion < SCHEMA_VERSION_PRE_BROWSER_EXTENSION) {
                OSLog.e("GreenDao", "ALTERING the Item table");
                db.execSQL("ALTER TABLE ZITEM ADD COLUMN " + ItemDao.Properties.IsPackageFile.columnName + " INTEGER NULL;");
            }

            if (oldVersion < SCHEMA_VERSION_PRE_OPENING_COUNT) {
                OSLog.e("GreenDao", "ALTERING the Item table");
                db.execSQL("ALTER TABLE ZITEM ADD COLUMN " + ItemDao.Properties.OpeningCount.columnName + " INTEGER NULL;");
                db.execSQL("ALTER TABLE ZITEM ADD COLUMN " + ItemDao.Properties.LastOpeningDate.columnName + " INTEGER NULL;");
            }

            if(oldVersion < SCHEMA_VERSION_PRE_BROWSER_EXTENSION) {
                OSLog.e("GreenDao", "ALTERING the FieldValue table");
                db.execSQL("ALTER TABLE ZFIELD_VALUE ADD COLUMN " + FieldValueDao.Properties.FormFieldMapping.columnName + " TEXT NULL;");
                db.execSQL("ALTER TABLE ZFIELD_VALUE ADD COLUMN " + FieldValueDao.Properties.FormFieldName.columnName + " TEXT NULL;");
            }


            // Starting from SCHEMA_VERSION_PRE_MODIFICATION_DATE pre-existing values
            // will have NULL FieldValue.ModificationDate
            if(oldVersion < SCHEMA_VERSION_PRE_MODIFICATION_DATE) {
                OSLog.e("GreenDao", "ALTERING the FieldValue table");
                // SCHEMA_VERSION_PRE_MODIFICATION_DATE equals SCHEMA_VERSION, so every upgrade
                // into the current version from an older one adds this column.
                db.execSQL("ALTER TABLE ZFIELD_VALUE ADD COLUMN " + FieldValueDao.Properties.ModificationDate.columnName + " INTEGER NULL;");
            }
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // registerDaoClass creates a DaoConfig per class in daoConfigMap. DaoSession looks up each
        // of these eight classes there, so a DAO left out here would make the session constructor
        // fail.
        registerDaoClass(TypeSectionDao.class);
        registerDaoClass(TypeDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(PreviewSetDao.class);
        registerDaoClass(ItemDao.class);
        registerDaoClass(FieldValueDao.class);
        registerDaoClass(ItemFieldDao.class);
        registerDaoClass(FieldSectionDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope keeps loaded entities in a per-session cache, so the same row yields the
        // same object within that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller choose the identity scope, for example IdentityScopeType.None to skip entity
     * caching.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
