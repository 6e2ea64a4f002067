/*
 * Maps rows of the ZPREVIEW_SET table to PreviewSet objects for greenDAO's AbstractDao, which
 * calls the overrides here to bind inserts, read rows and handle keys. Three things must list the
 * columns in the same order: the Properties ordinals, the CREATE TABLE statement and the cursor
 * offsets in readEntity. Each attached entity is given the DaoSession.
 * _queryTypeSection_PreviewSets lists the sets whose ZSECTION holds a given key, using one query
 * that is built once and then copied for each thread.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.PreviewSet;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "ZPREVIEW_SET": the template groups of the catalogue (read only).
*/
public class PreviewSetDao extends AbstractDao<PreviewSet, Long> {

    public static final String TABLENAME = "ZPREVIEW_SET";

    /**
     * Properties of entity PreviewSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, which readEntity uses as the cursor offset
         * and bindValues, plus one, as the bind index; Id is the key and maps to Z_PK.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        public final static Property Order = new Property(1, Integer.class, "order", false, "ZORDER");
        public final static Property Name = new Property(2, String.class, "name", false, "ZNAME");
        public final static Property ActionTag = new Property(3, String.class, "actionTag", false, "ZACTION_TAG");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ZICON");
        public final static Property SectionId = new Property(5, Long.class, "sectionId", false, "ZSECTION");
    }

    /**
     * Kept so attachEntity can hand each PreviewSet the session it was loaded through.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryTypeSection_PreviewSets under this DAO's monitor, then
     * shared by all threads.
     */
    private Query<PreviewSet> typeSection_PreviewSetsQuery;

    public PreviewSetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ZPREVIEW_SET' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZORDER' INTEGER," + // 1: order
                "'ZNAME' TEXT," + // 2: name
                "'ZACTION_TAG' TEXT," + // 3: actionTag
                "'ZICON' TEXT," + // 4: icon
                "'ZSECTION' INTEGER);"); // 5: sectionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZPREVIEW_SET'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PreviewSet entity) {
        // The statement is reused from row to row, so its bindings are cleared first, and a null
        // field then stays NULL instead of keeping the last row's value. SQLite bind indices start
        // at 1, so icon, ordinal 4, binds at index 5.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getOrder() != null) {
            stmt.bindLong(2, entity.getOrder());
        }
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
        if (entity.getActionTag() != null) {
            stmt.bindString(4, entity.getActionTag());
        }
        if (entity.getIcon() != null) {
            stmt.bindString(5, entity.getIcon());
        }
        if (entity.getSectionId() != null) {
            stmt.bindLong(6, entity.getSectionId());
        }
    }

    @Override
    protected void attachEntity(PreviewSet entity) {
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
    public PreviewSet readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 6 the id comes from
        // column 6 and sectionId from column 11; a NULL column gives a null field.
        return new PreviewSet( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // order
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // actionTag
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // sectionId
        );
    }

    @Override
    public void readEntity(Cursor cursor, PreviewSet entity, int offset) {
        // Refreshing an existing PreviewSet in place from a cursor isn't supported, and every call
        // throws.
        throw new UnsupportedOperationException("Preview sets are read only");
    }

    @Override
    protected Long updateKeyAfterInsert(PreviewSet entity, long rowId) {
        // Z_PK is an INTEGER PRIMARY KEY, which SQLite makes the rowid alias, so the insert's row
        // id is the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PreviewSet entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // False makes AbstractDao treat PreviewSet entities as not updateable.
        return false;
    }

    /** Internal query to resolve the "previewSets" to-many relationship of TypeSection. */
    public List<PreviewSet> _queryTypeSection_PreviewSets(Long sectionId) {
        // Only the build is synchronized, so two threads arriving at the same time can't both
        // build and assign a query.
        synchronized (this) {
            if (typeSection_PreviewSetsQuery == null) {
                QueryBuilder<PreviewSet> queryBuilder = queryBuilder();
                // eq(null) leaves parameter 0 as a placeholder, which each call fills with the
                // real section key.
                queryBuilder.where(Properties.SectionId.eq(null));
                typeSection_PreviewSetsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setParameter can't
        // change a query that another thread is running.
        Query<PreviewSet> query = typeSection_PreviewSetsQuery.forCurrentThread();
        query.setParameter(0, sectionId);
        return query.list();
    }
}
