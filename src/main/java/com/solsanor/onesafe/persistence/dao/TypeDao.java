/*
 * Maps rows of the ZTYPE table (a key, a name and the owning section's key) to Type objects for
 * greenDAO's AbstractDao, whose insert and load paths call the overrides here. The Properties
 * ordinals, the CREATE TABLE column order and the readEntity offsets must stay in step.
 * _queryTypeSection_Types returns the types whose ZTYPE_SECTION holds a given key, using a query
 * that is built once and copied for each thread. Unlike PreviewSetDao, it keeps no session and
 * doesn't override attachEntity.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.Type;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "ZTYPE": the kinds of item of the template catalogue (read only).
*/
public class TypeDao extends AbstractDao<Type, Long> {

    public static final String TABLENAME = "ZTYPE";

    /**
     * Properties of entity Type.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        public final static Property Name = new Property(1, String.class, "name", false, "ZNAME");
        /**
         * The foreign key column that _queryTypeSection_Types filters on.
         */
        public final static Property TypeSectionId = new Property(2, Long.class, "typeSectionId", false, "ZTYPE_SECTION");
    }

    /**
     * Created on the first call of _queryTypeSection_Types under this DAO's monitor, then shared.
     */
    private Query<Type> typeSection_TypesQuery;

    public TypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ZTYPE' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZNAME' TEXT," + // 1: name
                "'ZTYPE_SECTION' INTEGER);"); // 2: typeSectionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZTYPE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Type entity) {
        // Clears the reused statement's bindings so a null name or section key binds as NULL
        // rather than as the last row's value; each bind index is the property ordinal plus one.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getTypeSectionId() != null) {
            stmt.bindLong(3, entity.getTypeSectionId());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Type readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so at offset 0 the name is column 1 and
        // typeSectionId is column 2.
        return new Type( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // typeSectionId
        );
    }

    @Override
    public void readEntity(Cursor cursor, Type entity, int offset) {
        // Reloading an existing Type from a cursor always throws.
        throw new UnsupportedOperationException("Catalogue types are read only");
    }

    @Override
    protected Long updateKeyAfterInsert(Type entity, long rowId) {
        // The insert's rowid is the Z_PK value, because an INTEGER PRIMARY KEY column is an alias
        // of SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Type entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // False, as in PreviewSetDao, so AbstractDao treats Type entities as not updateable.
        return false;
    }

    /** Internal query to resolve the "types" to-many relationship of TypeSection. */
    public List<Type> _queryTypeSection_Types(Long typeSectionId) {
        synchronized (this) {
            if (typeSection_TypesQuery == null) {
                QueryBuilder<Type> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which setParameter below fills with the section
                // key.
                queryBuilder.where(Properties.TypeSectionId.eq(null));
                typeSection_TypesQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the query, so callers on different threads with
        // different keys don't overwrite each other's parameter.
        Query<Type> query = typeSection_TypesQuery.forCurrentThread();
        query.setParameter(0, typeSectionId);
        return query.list();
    }
}
