/*
 * Maps FieldValue entities to and from ZFIELD_VALUE rows for greenDAO, with writes notifying
 * listeners through ObservableDao. Properties, createTable, bindValues and both readEntity forms
 * keep the same eleven-column order. The three encrypted columns are byte arrays stored as BLOBs,
 * the modification date is stored as epoch milliseconds, and the item link is a NOT NULL integer.
 * Attached entities receive the DaoSession so they can resolve their own relations, and an item's
 * values are listed through a cached query on ZITEM_REL.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.FieldValue;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "ZFIELD_VALUE": the (encrypted) values of an item's fields.
*/
public class FieldValueDao extends ObservableDao<FieldValue, Long> {

    public static final String TABLENAME = "ZFIELD_VALUE";

    /**
     * Properties of entity FieldValue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        public final static Property FieldName = new Property(1, String.class, "fieldName", false, "ZFIELD_NAME");
        public final static Property TypeGroup = new Property(2, String.class, "typeGroup", false, "ZTYPE_GROUP");
        public final static Property Type = new Property(3, String.class, "type", false, "ZTYPE");
        public final static Property EncUrl = new Property(4, byte[].class, "encUrl", false, "ZENC_URL");
        public final static Property EncJavaPath = new Property(5, byte[].class, "encJavaPath", false, "ZENC_JAVA_PATH");
        public final static Property EncStringContent = new Property(6, byte[].class, "encStringContent", false, "ZENC_STRING_CONTENT");
        public final static Property FormFieldMapping = new Property(7, String.class, "formFieldMapping", false, "ZFORM_FIELD_MAPPING");
        public final static Property FormFieldName = new Property(8, String.class, "formFieldName", false, "ZFORM_FIELD_NAME");
        /**
         * itemId is declared as a primitive long, matching ZITEM_REL NOT NULL. It is bound and
         * read without a null check.
         */
        public final static Property ItemId = new Property(9, long.class, "itemId", false, "ZITEM_REL");
        /**
         * Dates are kept in an INTEGER column as the millisecond value of Date.getTime.
         */
        public final static Property ModificationDate = new Property(10, Date.class, "modificationDate", false, "ZMODIFICATION_DATE");
    }

    /**
     * Stored so that attachEntity can hand the session to each attached entity.
     */
    private DaoSession daoSession;

    private Query<FieldValue> item_FieldValuesQuery;

    public FieldValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ZFIELD_VALUE' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZFIELD_NAME' TEXT," + // 1: fieldName
                "'ZTYPE_GROUP' TEXT," + // 2: typeGroup
                "'ZTYPE' TEXT," + // 3: type
                "'ZENC_URL' BLOB," + // 4: encUrl
                "'ZENC_JAVA_PATH' BLOB," + // 5: encJavaPath
                "'ZENC_STRING_CONTENT' BLOB," + // 6: encStringContent
                "'ZFORM_FIELD_MAPPING' TEXT," + // 7: formFieldMapping
                "'ZFORM_FIELD_NAME' TEXT," + // 8: formFieldName
                "'ZITEM_REL' INTEGER NOT NULL ," + // 9: itemId
                "'ZMODIFICATION_DATE' INTEGER);"); // 10: modificationDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZFIELD_VALUE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FieldValue entity) {
        // Clearing first means every null field below stays unbound and is written as NULL, not as
        // a value the reused statement bound for an earlier entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are 1-based, one above the Properties ordinals. For example, index 2
        // is FieldName, whose ordinal is 1.
        bindString(stmt, 2, entity.getFieldName());
        bindString(stmt, 3, entity.getTypeGroup());
        bindString(stmt, 4, entity.getType());
        bindBlob(stmt, 5, entity.getEncUrl());
        bindBlob(stmt, 6, entity.getEncJavaPath());
        bindBlob(stmt, 7, entity.getEncStringContent());
        bindString(stmt, 8, entity.getFormFieldMapping());
        bindString(stmt, 9, entity.getFormFieldName());
        // Bound without a null check, because ZITEM_REL is NOT NULL.
        stmt.bindLong(10, entity.getItemId());
        Date modificationDate = entity.getModifiedDate();
        if (modificationDate != null) {
            // For example, a date 1000 ms after the epoch is stored as 1000 and read back with new
            // Date(1000).
            stmt.bindLong(11, modificationDate.getTime());
        }
    }

    /**
     * Skips null values so they stay unbound, which means NULL after clearBindings.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    private static void bindBlob(SQLiteStatement stmt, int index, byte[] value) {
        if (value != null) {
            stmt.bindBlob(index, value);
        }
    }

    @Override
    protected void attachEntity(FieldValue entity) {
        // greenDAO's own attaching runs first. Then the entity gets the session it needs to
        // resolve relations itself.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FieldValue readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + index, where offset is the position at which this entity's
        // columns start in the cursor.
        return new FieldValue( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fieldName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // typeGroup
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
                cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // encUrl
                cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // encJavaPath
                cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // encStringContent
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // formFieldMapping
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // formFieldName
                cursor.getLong(offset + 9), // itemId
                cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)) // modificationDate
        );
    }

    @Override
    public void readEntity(Cursor cursor, FieldValue entity, int offset) {
        // Overwrites every field of an existing entity in place from the row, in the same column
        // order as the constructing form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFieldName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTypeGroup(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEncUrl(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setEncJavaPath(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setEncStringContent(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setFormFieldMapping(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFormFieldName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setItemId(cursor.getLong(offset + 9));
        entity.setModifiedDate(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
    }

    @Override
    protected Long updateKeyAfterInsert(FieldValue entity, long rowId) {
        // The row id assigned on insert becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FieldValue entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Unlike FieldSectionDao, these entities can be updated.
        return true;
    }

    /** Internal query to resolve the "fieldValues" to-many relationship of Item. */
    public List<FieldValue> _queryItem_FieldValues(long itemId) {
        synchronized (this) {
            // Built once under the DAO lock. eq(null) only reserves parameter 0 for the item id.
            if (item_FieldValuesQuery == null) {
                QueryBuilder<FieldValue> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ItemId.eq(null));
                item_FieldValuesQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the cached query, so setParameter is not shared between
        // threads. For example, itemId 12 lists the values whose ZITEM_REL is 12.
        Query<FieldValue> query = item_FieldValuesQuery.forCurrentThread();
        query.setParameter(0, itemId);
        return query.list();
    }
}
