/*
 * Maps ItemField entities to rows of the ZITEM_FIELD table for greenDAO. The ordinals in
 * Properties have to line up with the column order in createTable, with the bind indices in
 * bindValues (ordinal plus one) and with the cursor offsets in readEntity. Writes go through
 * bindValues, reads go through readKey and readEntity, and an inserted row's id comes back through
 * updateKeyAfterInsert. Deep loading runs a single SELECT that left-joins ZITEM and
 * ZFIELD_SECTION, then cuts each result row by column counts into the field, its Item and its
 * FieldSection. The DaoSession passed to the second constructor is the shared state that
 * attachEntity and every deep method rely on.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.FieldSection;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemField;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "ZITEM_FIELD".
*/
public class ItemFieldDao extends AbstractDao<ItemField, Long> {

    public static final String TABLENAME = "ZITEM_FIELD";

    /**
     * Properties of entity ItemField.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks ordinal 0 (Z_PK) as the primary key, and the ordinal is also the
         * column's position in every cursor row this DAO reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        public final static Property Order = new Property(1, Float.class, "order", false, "ZORDER");
        public final static Property FieldName = new Property(2, String.class, "fieldName", false, "ZFIELD_NAME");
        public final static Property FieldType = new Property(3, String.class, "fieldType", false, "ZFIELD_TYPE");
        public final static Property KeyboardType = new Property(4, String.class, "keyboardType", false, "ZKEYBOARD_TYPE");
        public final static Property Masking = new Property(5, String.class, "masking", false, "ZMASKING");
        public final static Property PossibleValues = new Property(6, String.class, "possibleValues", false, "ZPOSSIBLEVALS");
        public final static Property MainInfoActionCopy = new Property(7, Float.class, "mainInfoActionCopy", false, "ZMAININFOACTIONCOPY");
        public final static Property MainInfoActionOpenUrl = new Property(8, Float.class, "mainInfoActionOpenUrl", false, "ZMAININFOACTIONOPENURL");
        public final static Property MainInfoActionShow = new Property(9, Float.class, "mainInfoActionShow", false, "ZMAININFOACTIONSHOW");
        public final static Property MainInfoIsAvailable = new Property(10, Float.class, "mainInfoIsAvailable", false, "ZMAININFOISAVAILABLE");
        public final static Property MainInfoLabelType = new Property(11, Float.class, "mainInfoLabelType", false, "ZMAININFOLABELTYPE");
        public final static Property MainInfoOrder = new Property(12, Float.class, "mainInfoOrder", false, "ZMAININFOORDER");
        /**
         * These two use primitive long because their columns are declared NOT NULL, so they are
         * bound and read without null checks.
         */
        public final static Property ItemId = new Property(13, long.class, "itemId", false, "ZITEM_REL");
        public final static Property FieldSectionId = new Property(14, long.class, "fieldSectionId", false, "ZSECTION");
    }

    /**
     * Only the two-argument constructor sets this, and the deep methods dereference it, so those
     * methods need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by _queryItem_ItemFields and then reused by all threads.
     */
    private Query<ItemField> item_ItemFieldsQuery;

    public ItemFieldDao(DaoConfig config) {
        super(config);
    }

    public ItemFieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists=true yields "CREATE TABLE IF NOT EXISTS 'ZITEM_FIELD' (...",
        // which lets a repeated call pass silently.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here defines the ordinals used in Properties, bindValues and
        // readEntity, so reordering a column means changing all four places together.
        db.execSQL("CREATE TABLE " + constraint + "'ZITEM_FIELD' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZORDER' REAL," + // 1: order
                "'ZFIELD_NAME' TEXT," + // 2: fieldName
                "'ZFIELD_TYPE' TEXT," + // 3: fieldType
                "'ZKEYBOARD_TYPE' TEXT," + // 4: keyboardType
                "'ZMASKING' TEXT," + // 5: masking
                "'ZPOSSIBLEVALS' TEXT," + // 6: possibleValues
                "'ZMAININFOACTIONCOPY' REAL," + // 7: mainInfoActionCopy
                "'ZMAININFOACTIONOPENURL' REAL," + // 8: mainInfoActionOpenUrl
                "'ZMAININFOACTIONSHOW' REAL," + // 9: mainInfoActionShow
                "'ZMAININFOISAVAILABLE' REAL," + // 10: mainInfoIsAvailable
                "'ZMAININFOLABELTYPE' REAL," + // 11: mainInfoLabelType
                "'ZMAININFOORDER' REAL," + // 12: mainInfoOrder
                "'ZITEM_REL' INTEGER NOT NULL ," + // 13: itemId
                "'ZSECTION' INTEGER NOT NULL );"); // 14: fieldSectionId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZITEM_FIELD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ItemField entity) {
        // The statement is reused across entities and null fields are simply left unbound, so
        // without this clear a value from the previous entity would stay at that index instead of
        // becoming NULL.
        stmt.clearBindings();

        // Bind indices are 1-based, one above each Properties ordinal: id (0) binds at 1, order
        // (1) at 2. If id is null, Z_PK stays NULL and SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Float order = entity.getOrder();
        if (order != null) {
            // The Float is widened to double for the REAL column. readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(2, order);
        }

        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(3, fieldName);
        }

        String fieldType = entity.getFieldType();
        if (fieldType != null) {
            stmt.bindString(4, fieldType);
        }

        String keyboardType = entity.getKeyboardType();
        if (keyboardType != null) {
            stmt.bindString(5, keyboardType);
        }

        String masking = entity.getMasking();
        if (masking != null) {
            stmt.bindString(6, masking);
        }

        String possibleValues = entity.getPossibleValues();
        if (possibleValues != null) {
            stmt.bindString(7, possibleValues);
        }

        Float mainInfoActionCopy = entity.getMainInfoActionCopy();
        if (mainInfoActionCopy != null) {
            stmt.bindDouble(8, mainInfoActionCopy);
        }

        Float mainInfoActionOpenUrl = entity.getMainInfoActionOpenUrl();
        if (mainInfoActionOpenUrl != null) {
            stmt.bindDouble(9, mainInfoActionOpenUrl);
        }

        Float mainInfoActionShow = entity.getMainInfoActionShow();
        if (mainInfoActionShow != null) {
            stmt.bindDouble(10, mainInfoActionShow);
        }

        Float mainInfoIsAvailable = entity.getMainInfoIsAvailable();
        if (mainInfoIsAvailable != null) {
            stmt.bindDouble(11, mainInfoIsAvailable);
        }

        Float mainInfoLabelType = entity.getMainInfoLabelType();
        if (mainInfoLabelType != null) {
            stmt.bindDouble(12, mainInfoLabelType);
        }

        Float mainInfoOrder = entity.getMainInfoOrder();
        if (mainInfoOrder != null) {
            stmt.bindDouble(13, mainInfoOrder);
        }
        // These are bound without a null check because the schema makes both columns NOT NULL.
        stmt.bindLong(14, entity.getItemId());
        stmt.bindLong(15, entity.getFieldSectionId());
    }

    @Override
    protected void attachEntity(ItemField entity) {
        super.attachEntity(entity);
        // After the base class has attached the entity, it is handed this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work when this table's columns begin later in a joined
        // row. A NULL Z_PK gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ItemField readEntity(Cursor cursor, int offset) {
        // The arguments follow the column ordinals. Each nullable column is checked with isNull
        // first, because getLong, getFloat and getString cannot report SQL NULL as a Java null on
        // their own.
        ItemField entity = new ItemField( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // order
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fieldName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fieldType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // keyboardType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // masking
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // possibleValues
                cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // mainInfoActionCopy
                cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // mainInfoActionOpenUrl
                cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // mainInfoActionShow
                cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // mainInfoIsAvailable
                cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // mainInfoLabelType
                cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // mainInfoOrder
                cursor.getLong(offset + 13), // itemId
                cursor.getLong(offset + 14) // fieldSectionId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ItemField entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but it refills an existing
        // instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setFieldName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFieldType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyboardType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMasking(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPossibleValues(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMainInfoActionCopy(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setMainInfoActionOpenUrl(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setMainInfoActionShow(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setMainInfoIsAvailable(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setMainInfoLabelType(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setMainInfoOrder(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        // Read without an isNull check because the schema forbids NULL in these two columns.
        entity.setItemId(cursor.getLong(offset + 13));
        entity.setFieldSectionId(cursor.getLong(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(ItemField entity, long rowId) {
        // Z_PK is an INTEGER PRIMARY KEY, which SQLite makes an alias for the rowid, so the rowid
        // returned by the insert is the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ItemField entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue updates for this entity.
        return true;
    }

    /**
     * Internal query to resolve the "itemFields" to-many relationship of Item.
     */
    public List<ItemField> _queryItem_ItemFields(long itemId) {
        // The lock only guards lazy construction, so two threads cannot each build and assign the
        // query. Parameter binding happens outside the lock on per-thread copies.
        synchronized (this) {
            if (item_ItemFieldsQuery == null) {
                QueryBuilder<ItemField> queryBuilder = queryBuilder();
                // eq(null) creates parameter slot 0 as a placeholder. Each call fills it with
                // setParameter(0, itemId).
                queryBuilder.where(Properties.ItemId.eq(null));
                item_ItemFieldsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance owned by the calling thread, so setParameter here
        // cannot overwrite another thread's itemId.
        Query<ItemField> query = item_ItemFieldsQuery.forCurrentThread();
        query.setParameter(0, itemId);
        return query.list();
    }

    /**
     * Cached SQL prefix for the deep queries, built once on first use.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces "SELECT T.<field cols>,T0.<item cols>,T1.<section cols> FROM ZITEM_FIELD T
            // LEFT JOIN ... ". The T, T0, T1 order must match the offsets walked in
            // loadCurrentDeep.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getItemDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getFieldSectionDao().getAllColumns());
            builder.append(" FROM ZITEM_FIELD T");
            // LEFT JOIN keeps a field row even when no item or section matches, in which case
            // those joined columns come back NULL.
            builder.append(" LEFT JOIN ZITEM T0 ON T.'ZITEM_REL'=T0.'Z_PK'");
            builder.append(" LEFT JOIN ZFIELD_SECTION T1 ON T.'ZSECTION'=T1.'Z_PK'");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected ItemField loadCurrentDeep(Cursor cursor, boolean lock) {
        // Own columns start at 0. With 15 columns here, the Item columns start at 15 and the
        // FieldSection columns at 15 plus the Item column count.
        ItemField entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Item item = loadCurrentOther(daoSession.getItemDao(), cursor, offset);
        // When no related entity is read, the relation is left as it was rather than set to null.
        if (item != null) {
            entity.setItem(item);
        }
        offset += daoSession.getItemDao().getAllColumns().length;

        FieldSection fieldSection = loadCurrentOther(daoSession.getFieldSectionDao(), cursor, offset);
        if (fieldSection != null) {
            entity.setFieldSection(fieldSection);
        }

        return entity;
    }

    public ItemField loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, because the key is bound as
        // a single value.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test on T's primary-key column with one placeholder, which is filled by
        // key.toString().
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Zero rows returns null and more than one row throws. In both cases the finally block
            // closes the cursor.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock=true because this single load is not wrapped in an identity-scope lock, unlike
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads all available rows from the given cursor and returns a list of new ItemField objects.
     */
    public List<ItemField> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is pre-sized to the row count.
        List<ItemField> list = new ArrayList<ItemField>(count);

        if (cursor.moveToFirst()) {
            // identityScope is null when no scope is configured. Otherwise it is locked once for
            // the whole loop and room for count entries is reserved up front, which is why each
            // row is loaded with lock=false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if reading a row throws, so the scope is never left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor gives an empty list and leaves the identity scope untouched.
        return list;
    }

    protected List<ItemField> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed even if loading fails, so callers must not use it afterwards.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<ItemField> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the prefix's trailing space, so it must begin with a
        // keyword such as WHERE and use the T, T0 and T1 aliases, e.g. queryDeep("WHERE
        // T.'ZITEM_REL'=?", "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
