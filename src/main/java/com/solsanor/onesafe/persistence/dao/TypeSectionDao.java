/*
 * Maps rows of the ZTYPE_SECTION table (a key, an order and a name) to TypeSection objects for
 * greenDAO's AbstractDao. Unlike the PreviewSet and Type DAOs, its entities are updateable and can
 * be refreshed in place from a cursor. Each attached TypeSection is given the DaoSession. The
 * queries in the other two DAOs select their rows by a TypeSection key.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.TypeSection;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ZTYPE_SECTION": the tabs of the template catalogue.
*/
public class TypeSectionDao extends AbstractDao<TypeSection, Long> {

    public static final String TABLENAME = "ZTYPE_SECTION";

    /**
     * Properties of entity TypeSection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        public final static Property Order = new Property(1, Integer.class, "order", false, "ZORDER");
        public final static Property Name = new Property(2, String.class, "name", false, "ZNAME");
    }

    /**
     * Handed to every TypeSection this DAO attaches.
     */
    private DaoSession daoSession;

    public TypeSectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ZTYPE_SECTION' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZORDER' INTEGER," + // 1: order
                "'ZNAME' TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZTYPE_SECTION'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TypeSection entity) {
        // Bindings are cleared because the statement is reused, so a null id, order or name binds
        // as NULL. Each index is the ordinal plus one, so name, with ordinal 2, binds at index 3.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(2, order);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected void attachEntity(TypeSection entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, and gives the entity this DAO's
        // session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TypeSection readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so with offset 3 the id is column 3, the order
        // column 4 and the name column 5; a NULL column becomes null.
        return new TypeSection( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // order
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
    }

    @Override
    public void readEntity(Cursor cursor, TypeSection entity, int offset) {
        // Overwrites all three fields of an existing entity in place, each set to null when its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(TypeSection entity, long rowId) {
        // The returned rowid becomes the id, because Z_PK is an INTEGER PRIMARY KEY and therefore
        // the rowid alias.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TypeSection entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True, unlike the two read-only DAOs, so AbstractDao treats TypeSection entities as
        // updateable.
        return true;
    }
}
