/*
 * Maps FieldSection entities to and from rows of ZFIELD_SECTION for greenDAO. Properties ties each
 * field to a column index and name, and bindValues and readEntity convert in that same column
 * order. Rows are read only: updates are reported as unsupported, and reading into an existing
 * entity throws. The sections of one item are loaded through a query on ZITEM_REL that is built
 * once and reused.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.FieldSection;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "ZFIELD_SECTION": the groups of an item layout's fields (read only).
*/
public class FieldSectionDao extends AbstractDao<FieldSection, Long> {

    public static final String TABLENAME = "ZFIELD_SECTION";

    /**
     * Properties of entity FieldSection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes 0 to 3 must match the column order of createTable, bindValues (1-based there)
         * and readEntity (offset + index).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        public final static Property Name = new Property(1, String.class, "name", false, "ZNAME");
        public final static Property Order = new Property(2, Float.class, "order", false, "ZORDER");
        public final static Property ItemId = new Property(3, Long.class, "itemId", false, "ZITEM_REL");
    }

    private Query<FieldSection> item_SectionsQuery;

    public FieldSectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ZFIELD_SECTION' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZNAME' TEXT," + // 1: name
                "'ZORDER' REAL," + // 2: order
                "'ZITEM_REL' INTEGER);"); // 3: itemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZFIELD_SECTION'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FieldSection entity) {
        stmt.clearBindings();
        // Null fields are left unbound. Because of the clearBindings above, they are written as
        // SQL NULL rather than as a previous entity's value.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getOrder() != null) {
            // The Float order is widened to double for the SQLite REAL column and read back with
            // getFloat.
            stmt.bindDouble(3, entity.getOrder());
        }
        if (entity.getItemId() != null) {
            stmt.bindLong(4, entity.getItemId());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FieldSection readEntity(Cursor cursor, int offset) {
        return new FieldSection( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // order
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // itemId
        );
    }

    @Override
    public void readEntity(Cursor cursor, FieldSection entity, int offset) {
        // Reloading a row into an existing entity, as greenDAO does on refresh, is not supported
        // for this table.
        throw new UnsupportedOperationException("Field sections are read only");
    }

    @Override
    protected Long updateKeyAfterInsert(FieldSection entity, long rowId) {
        // Inserts still write the new row id back as the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FieldSection entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Reported to greenDAO as not updateable, in line with the read-only readEntity above.
        return false;
    }

    /** Internal query to resolve the "sections" to-many relationship of Item. */
    public List<FieldSection> _queryItem_Sections(Long itemId) {
        synchronized (this) {
            // The query is built once under the DAO lock. eq(null) only reserves parameter 0 for
            // the item id, which is set on each call.
            if (item_SectionsQuery == null) {
                QueryBuilder<FieldSection> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ItemId.eq(null));
                item_SectionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setting the
        // parameter does not clash with other threads. For example, itemId 7 lists the sections
        // whose ZITEM_REL is 7.
        Query<FieldSection> query = item_SectionsQuery.forCurrentThread();
        query.setParameter(0, itemId);
        return query.list();
    }
}
