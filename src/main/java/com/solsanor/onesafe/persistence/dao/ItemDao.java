/*
 * Maps Item entities to and from the SQLite table ZITEM on top of greenDAO's AbstractDao
 * machinery, and loads items together with their related rows in one query. One column order ties
 * everything together: the Properties ordinals, the column list in createTable, the 1-based bind
 * indexes in bindValues and the cursor offsets in both readEntity methods must all agree. The
 * three relation queries are built once, cached in fields and reused for every call. Deep loading
 * joins ZTYPE, ZPREVIEW_SET and ZCATEGORY into one row and splits it back into four entities by
 * column counts. Deep loading and attachEntity use the session that only the two-argument
 * constructor stores.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "ZITEM".
*/
public class ItemDao extends ObservableDao<Item, Long> {

    /**
     * Name of the backing table, used in the DDL and in the deep SELECT's FROM clause.
     */
    public static final String TABLENAME = "ZITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal: the column's position in createTable and
         * its cursor offset in readEntity. Its bind index in bindValues is the ordinal plus one.
         * The boolean argument marks the primary key, and only Id sets it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "Z_PK");
        /**
         * Booleans are stored as INTEGER 1 or 0 and read back as true for any non-zero value.
         */
        public final static Property CustomBackground = new Property(1, Boolean.class, "customBackground", false, "ZHAS_CUSTOM_BACKGROUND");
        public final static Property Status = new Property(2, Integer.class, "status", false, "ZSTATUS");
        public final static Property DeviceAvailability = new Property(3, Integer.class, "deviceAvailability", false, "ZDEVICEAVAILABILITY");
        public final static Property AllOrder = new Property(4, Float.class, "allOrder", false, "ZALL_ORDER");
        /**
         * Dates are stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property CreateDate = new Property(5, java.util.Date.class, "createDate", false, "ZCREATED_DATE");
        public final static Property FavOrder = new Property(6, Float.class, "favOrder", false, "ZFAV_ORDER");
        public final static Property ModifiedDate = new Property(7, java.util.Date.class, "modifiedDate", false, "ZMODIFIED_DATE");
        public final static Property Order = new Property(8, Float.class, "order", false, "ZORDER");
        public final static Property Count = new Property(9, Double.class, "count", false, "ZCOUNT");
        public final static Property BackgroundImage = new Property(10, String.class, "backgroundImage", false, "ZBACKGROUNDIMAGE");
        public final static Property CategoryName = new Property(11, String.class, "categoryName", false, "ZCAT_NAME");
        public final static Property ConfigTypeGroup = new Property(12, String.class, "configTypeGroup", false, "ZCONFIG_TYPEGROUP");
        public final static Property ConfigTypeName = new Property(13, String.class, "configTypeName", false, "ZCONFIG_TYPENAME");
        public final static Property CurrentOpenedTab = new Property(14, String.class, "currentOpenedTab", false, "ZCURRENT_OPENED_TAB");
        public final static Property CustomBackgroundUrl = new Property(15, String.class, "customBackgroundUrl", false, "ZCUSTOM_BACKGROUND_URL");
        public final static Property Description = new Property(16, String.class, "description", false, "ZDESCRIPTION");
        public final static Property EncryptDevice = new Property(17, String.class, "encryptDevice", false, "ZENCRYPT_DEVICE");
        public final static Property IsDefault = new Property(18, String.class, "isDefault", false, "ZIS_DEFAULT");
        public final static Property Favorite = new Property(19, Boolean.class, "favorite", false, "ZIS_FAVORITE");
        public final static Property ItemId = new Property(20, String.class, "itemId", false, "ZITEM_ID");
        public final static Property PreviewSection = new Property(21, String.class, "previewSection", false, "ZPREVIEW_SECTION");
        public final static Property SearchCriteria = new Property(22, String.class, "searchCriteria", false, "ZSEARCH_CRITERIA");
        public final static Property TemplateItemName = new Property(23, String.class, "templateItemName", false, "ZTEMPLATE_ITEMNAME");
        public final static Property XibName = new Property(24, String.class, "xibName", false, "ZXIB_NAME");
        public final static Property DefaultIcon = new Property(25, String.class, "defaultIcon", false, "ZDEFAULTICON");
        public final static Property ItemIdAtCreation = new Property(26, String.class, "itemIdAtCreation", false, "ZITEMIDATCREATION");
        /**
         * The three byte[] properties map to BLOB columns and are passed through unchanged.
         */
        public final static Property EncFileName = new Property(27, byte[].class, "encFileName", false, "ZENC_FILE_NAME");
        public final static Property EncItemName = new Property(28, byte[].class, "encItemName", false, "ZENC_ITEM_NAME");
        public final static Property EncIconUrl = new Property(29, byte[].class, "encIconUrl", false, "ZENCICONURL");
        public final static Property IsPackageFile = new Property(30, Boolean.class, "isPackageFile", false, "ZISPACKAGEFILE");
        /**
         * TypeId, PreviewSetId and CategoryId hold the Z_PK of the related row in ZTYPE,
         * ZPREVIEW_SET and ZCATEGORY; getSelectDeep joins on them.
         */
        public final static Property TypeId = new Property(31, Long.class, "typeId", false, "ZTYPE_REL");
        public final static Property PreviewSetId = new Property(32, Long.class, "previewSetId", false, "ZPREVIEW_SET");
        /**
         * Unlike the other key properties, this one is a primitive long, matching the NOT NULL
         * ZCATEGORY column, so an item always carries a category id.
         */
        public final static Property CategoryId = new Property(33, long.class, "categoryId", false, "ZCATEGORY");
        public final static Property OpeningCount = new Property(34, Integer.class, "openingCount", false, "ZOPENINGCOUNT");
        public final static Property LastOpeningDate = new Property(35, java.util.Date.class, "lastOpeningDate", false, "ZLASTOPENINGDATE");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Lazily built relation queries, one per foreign key, each created on first use under the
     * DAO's monitor and then reused.
     */
    private Query<Item> type_ItemsQuery;
    private Query<Item> previewSet_ItemsQuery;
    private Query<Item> category_ItemsQuery;

    /**
     * Leaves daoSession unset, so this instance has no session to hand to entities or to reach the
     * related DAOs.
     */
    public ItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session, which the deep-loading code uses to reach the Type,
     * PreviewSet and Category DAOs.
     */
    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so calling with true on an existing
        // schema creates neither twice.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. createDate, modifiedDate, itemId
        // and categoryId are NOT NULL, and bindValues and readEntity treat exactly these four
        // without null checks.
        db.execSQL("CREATE TABLE " + constraint + "'ZITEM' (" + //
                "'Z_PK' INTEGER PRIMARY KEY ," + // 0: id
                "'ZHAS_CUSTOM_BACKGROUND' INTEGER," + // 1: customBackground
                "'ZSTATUS' INTEGER," + // 2: status
                "'ZDEVICEAVAILABILITY' INTEGER," + // 3: deviceAvailability
                "'ZALL_ORDER' REAL," + // 4: allOrder
                "'ZCREATED_DATE' INTEGER NOT NULL ," + // 5: createDate
                "'ZFAV_ORDER' REAL," + // 6: favOrder
                "'ZMODIFIED_DATE' INTEGER NOT NULL ," + // 7: modifiedDate
                "'ZORDER' REAL," + // 8: order
                "'ZCOUNT' REAL," + // 9: count
                "'ZBACKGROUNDIMAGE' TEXT," + // 10: backgroundImage
                "'ZCAT_NAME' TEXT," + // 11: categoryName
                "'ZCONFIG_TYPEGROUP' TEXT," + // 12: configTypeGroup
                "'ZCONFIG_TYPENAME' TEXT," + // 13: configTypeName
                "'ZCURRENT_OPENED_TAB' TEXT," + // 14: currentOpenedTab
                "'ZCUSTOM_BACKGROUND_URL' TEXT," + // 15: customBackgroundUrl
                "'ZDESCRIPTION' TEXT," + // 16: description
                "'ZENCRYPT_DEVICE' TEXT," + // 17: encryptDevice
                "'ZIS_DEFAULT' TEXT," + // 18: isDefault
                "'ZIS_FAVORITE' INTEGER," + // 19: favorite
                "'ZITEM_ID' TEXT NOT NULL ," + // 20: itemId
                "'ZPREVIEW_SECTION' TEXT," + // 21: previewSection
                "'ZSEARCH_CRITERIA' TEXT," + // 22: searchCriteria
                "'ZTEMPLATE_ITEMNAME' TEXT," + // 23: templateItemName
                "'ZXIB_NAME' TEXT," + // 24: xibName
                "'ZDEFAULTICON' TEXT," + // 25: defaultIcon
                "'ZITEMIDATCREATION' TEXT," + // 26: itemIdAtCreation
                "'ZENC_FILE_NAME' BLOB," + // 27: encFileName
                "'ZENC_ITEM_NAME' BLOB," + // 28: encItemName
                "'ZENCICONURL' BLOB," + // 29: encIconUrl
                "'ZISPACKAGEFILE' INTEGER," + // 30: isPackageFile
                "'ZTYPE_REL' INTEGER," + // 31: typeId
                "'ZPREVIEW_SET' INTEGER," + // 32: previewSetId
                "'ZCATEGORY' INTEGER NOT NULL," + // 33: categoryId
                "'ZOPENINGCOUNT' INTEGER," + // 34: openingCount
                "'ZLASTOPENINGDATE' INTEGER );"); // 35: lastOpeningDate
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "UNQ_IDX_ITEM_ID ON ZITEM" +
                " (ZITEM_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite also drops the table's indexes with it, so UNQ_IDX_ITEM_ID needs no separate
        // statement.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Item entity) {
        // Clearing first matters because the statement is reused. Null fields below are skipped
        // rather than bound, so without this they would keep values from the previous entity
        // instead of being NULL.
        stmt.clearBindings();
 
        // Each bind index is the Property ordinal plus one because SQLite parameters are 1-based.
        // For example, Id at ordinal 0 binds to 1 and LastOpeningDate at ordinal 35 binds to 36.
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite assign the INTEGER PRIMARY KEY on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean customBackground = entity.getCustomBackground();
        if (customBackground != null) {
            // true is written as 1 and false as 0. A null Boolean is left unbound and stays NULL.
            stmt.bindLong(2, customBackground ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
 
        Integer deviceAvailability = entity.getDeviceAvailability();
        if (deviceAvailability != null) {
            stmt.bindLong(4, deviceAvailability);
        }
 
        Float allOrder = entity.getAllOrder();
        if (allOrder != null) {
            // The Float is widened to double, since SQLiteStatement only binds doubles for REAL
            // columns.
            stmt.bindDouble(5, allOrder);
        }
        // Bound without a null check to match the NOT NULL column; a null createDate throws
        // NullPointerException here.
        stmt.bindLong(6, entity.getCreateDate().getTime());
 
        Float favOrder = entity.getFavOrder();
        if (favOrder != null) {
            stmt.bindDouble(7, favOrder);
        }
        // Same rule as createDate: modifiedDate is required and written as epoch milliseconds.
        stmt.bindLong(8, entity.getModifiedDate().getTime());
 
        Float order = entity.getOrder();
        if (order != null) {
            stmt.bindDouble(9, order);
        }
 
        Double count = entity.getCount();
        if (count != null) {
            stmt.bindDouble(10, count);
        }
 
        String backgroundImage = entity.getBackgroundImage();
        if (backgroundImage != null) {
            stmt.bindString(11, backgroundImage);
        }
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(12, categoryName);
        }
 
        String configTypeGroup = entity.getConfigTypeGroup();
        if (configTypeGroup != null) {
            stmt.bindString(13, configTypeGroup);
        }
 
        String configTypeName = entity.getConfigTypeName();
        if (configTypeName != null) {
            stmt.bindString(14, configTypeName);
        }
 
        String currentOpenedTab = entity.getCurrentOpenedTab();
        if (currentOpenedTab != null) {
            stmt.bindString(15, currentOpenedTab);
        }
 
        String customBackgroundUrl = entity.getCustomBackgroundUrl();
        if (customBackgroundUrl != null) {
            stmt.bindString(16, customBackgroundUrl);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(17, description);
        }
 
        String encryptDevice = entity.getEncryptDevice();
        if (encryptDevice != null) {
            stmt.bindString(18, encryptDevice);
        }
 
        String isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindString(19, isDefault);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(20, favorite ? 1L: 0L);
        }
        // itemId is required and is the column covered by the unique index.
        stmt.bindString(21, entity.getItemId());
 
        String previewSection = entity.getPreviewSection();
        if (previewSection != null) {
            stmt.bindString(22, previewSection);
        }
 
        String searchCriteria = entity.getSearchCriteria();
        if (searchCriteria != null) {
            stmt.bindString(23, searchCriteria);
        }
 
        String templateItemName = entity.getTemplateItemName();
        if (templateItemName != null) {
            stmt.bindString(24, templateItemName);
        }
 
        String xibName = entity.getXibName();
        if (xibName != null) {
            stmt.bindString(25, xibName);
        }
 
        String defaultIcon = entity.getDefaultIcon();
        if (defaultIcon != null) {
            stmt.bindString(26, defaultIcon);
        }
 
        String itemIdAtCreation = entity.getItemIdAtCreation();
        if (itemIdAtCreation != null) {
            stmt.bindString(27, itemIdAtCreation);
        }
 
        byte[] encFileName = entity.getEncFileName();
        if (encFileName != null) {
            stmt.bindBlob(28, encFileName);
        }
 
        byte[] encItemName = entity.getEncItemName();
        if (encItemName != null) {
            stmt.bindBlob(29, encItemName);
        }
 
        byte[] encIconUrl = entity.getEncIconUrl();
        if (encIconUrl != null) {
            stmt.bindBlob(30, encIconUrl);
        }
 
        Boolean isPackageFile = entity.getIsPackageFile();
        if (isPackageFile != null) {
            stmt.bindLong(31, isPackageFile ? 1L: 0L);
        }
 
        Long typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(32, typeId);
        }
 
        Long previewSetId = entity.getPreviewSetId();
        if (previewSetId != null) {
            stmt.bindLong(33, previewSetId);
        }
        // categoryId is a primitive long, so it is always bound. There is no null state for it.
        stmt.bindLong(34, entity.getCategoryId());
 
        Integer openingCount = entity.getOpeningCount();
        if (openingCount != null) {
            stmt.bindLong(35, openingCount);
        }
 
        java.util.Date lastOpeningDate = entity.getLastOpeningDate();
        if (lastOpeningDate != null) {
            // Optional date stored as epoch milliseconds; when it is null the parameter stays
            // NULL.
            stmt.bindLong(36, lastOpeningDate.getTime());
        }
    }

    @Override
    protected void attachEntity(Item entity) {
        // The superclass attaches the entity first; then the entity receives the session so it can
        // resolve its relations itself.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row: zero for a plain query,
        // or further right when the row was built by a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // Builds a new Item from 36 consecutive columns starting at offset, in ordinal order.
        // Nullable columns go through isNull so that SQL NULL becomes Java null instead of a zero
        // value.
        Item entity = new Item( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // customBackground
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // deviceAvailability
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // allOrder
            new java.util.Date(cursor.getLong(offset + 5)), // createDate
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // favOrder
            new java.util.Date(cursor.getLong(offset + 7)), // modifiedDate
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // order
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // count
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // backgroundImage
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // categoryName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // configTypeGroup
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // configTypeName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // currentOpenedTab
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // customBackgroundUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // description
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // encryptDevice
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // isDefault
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // favorite
            cursor.getString(offset + 20), // itemId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // previewSection
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // searchCriteria
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // templateItemName
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // xibName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // defaultIcon
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // itemIdAtCreation
            cursor.isNull(offset + 27) ? null : cursor.getBlob(offset + 27), // encFileName
            cursor.isNull(offset + 28) ? null : cursor.getBlob(offset + 28), // encItemName
            cursor.isNull(offset + 29) ? null : cursor.getBlob(offset + 29), // encIconUrl
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // isPackageFile
            cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31), // typeId
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32), // previewSetId
            cursor.getLong(offset + 33), // categoryId
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // openingCount
            cursor.isNull(offset + 35) ? null : new java.util.Date(cursor.getLong(offset + 35)) // lastOpeningDate
        );
        // The new entity comes back detached; attaching and caching are left to the superclass
        // load path.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomBackground(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDeviceAvailability(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAllOrder(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setCreateDate(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setFavOrder(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setModifiedDate(new java.util.Date(cursor.getLong(offset + 7)));
        entity.setOrder(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setCount(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setBackgroundImage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCategoryName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setConfigTypeGroup(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setConfigTypeName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCurrentOpenedTab(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCustomBackgroundUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDescription(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEncryptDevice(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsDefault(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFavorite(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setItemId(cursor.getString(offset + 20));
        entity.setPreviewSection(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSearchCriteria(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTemplateItemName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setXibName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDefaultIcon(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setItemIdAtCreation(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setEncFileName(cursor.isNull(offset + 27) ? null : cursor.getBlob(offset + 27));
        entity.setEncItemName(cursor.isNull(offset + 28) ? null : cursor.getBlob(offset + 28));
        entity.setEncIconUrl(cursor.isNull(offset + 29) ? null : cursor.getBlob(offset + 29));
        entity.setIsPackageFile(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setTypeId(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setPreviewSetId(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        entity.setCategoryId(cursor.getLong(offset + 33));
        entity.setOpeningCount(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        // lastOpeningDate is the only date column that may be NULL, so only here does a null map
        // to a null Date rather than a Date built from the stored value.
        entity.setLastOpeningDate(cursor.isNull(offset + 35) ? null : new java.util.Date(cursor.getLong(offset + 35)));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Item entity, long rowId) {
        // Z_PK is declared INTEGER PRIMARY KEY, so SQLite's row id is the primary key, and copying
        // it into the entity gives it its assigned id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Item entity) {
        // Returns null for a null entity and also for an entity not yet inserted, whose id is
        // still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Item rows as updatable, so the superclass may refresh existing
        // instances through readEntity(Cursor, Item, int).
        return true;
    }

    /** Internal query for the items belonging to a Type. */
    public List<Item> _queryType_Items(Long typeId) {
        // The query is built at most once, under the DAO's monitor, so concurrent first calls
        // cannot build two instances.
        synchronized (this) {
            if (type_ItemsQuery == null) {
                QueryBuilder<Item> queryBuilder = queryBuilder();
                // eq(null) only creates a placeholder parameter 0; the real value is set per call
                // below.
                queryBuilder.where(Properties.TypeId.eq(null));
                type_ItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // cannot change the value another thread is running with.
        Query<Item> query = type_ItemsQuery.forCurrentThread();
        query.setParameter(0, typeId);
        // Runs the query; the list holds every Item whose ZTYPE_REL equals typeId.
        return query.list();
    }

    /** Internal query for the items belonging to a PreviewSet. */
    public List<Item> _queryPreviewSet_Items(Long previewSetId) {
        // Same lazy build-once pattern as the Type query, keyed on ZPREVIEW_SET.
        synchronized (this) {
            if (previewSet_ItemsQuery == null) {
                QueryBuilder<Item> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PreviewSetId.eq(null));
                previewSet_ItemsQuery = queryBuilder.build();
            }
        }
        Query<Item> query = previewSet_ItemsQuery.forCurrentThread();
        query.setParameter(0, previewSetId);
        return query.list();
    }

    /** Internal query for the items belonging to a Category. */
    public List<Item> _queryCategory_Items(long categoryId) {
        // Same pattern keyed on ZCATEGORY. The parameter is a primitive long, matching the NOT
        // NULL column.
        synchronized (this) {
            if (category_ItemsQuery == null) {
                QueryBuilder<Item> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CategoryId.eq(null));
                category_ItemsQuery = queryBuilder.build();
            }
        }
        Query<Item> query = category_ItemsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

    /**
     * Cached text of the joined SELECT, built on first use by getSelectDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        // The SQL depends only on column lists, so it is built once and reused by every deep load.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order in this SELECT sets the offsets loadCurrentDeep uses: all Item columns
            // under alias T, then Type (T0), PreviewSet (T1) and Category (T2). Reordering here
            // requires the same change there.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getTypeDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getPreviewSetDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getCategoryDao().getAllColumns());
            builder.append(" FROM ZITEM T");
            // LEFT JOINs keep an item even when a related row is missing or its key is NULL; that
            // side's columns then come back NULL.
            builder.append(" LEFT JOIN ZTYPE T0 ON T.'ZTYPE_REL'=T0.'Z_PK'");
            builder.append(" LEFT JOIN ZPREVIEW_SET T1 ON T.'ZPREVIEW_SET'=T1.'Z_PK'");
            builder.append(" LEFT JOIN ZCATEGORY T2 ON T.'ZCATEGORY'=T2.'Z_PK'");
            // The trailing space lets callers append a WHERE clause directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Item loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the Item from column 0 on; lock tells the superclass whether it must lock the
        // identity scope for this row.
        Item entity = loadCurrent(cursor, 0, lock);
        // The Type columns start just after the Item columns, at offset 36.
        int offset = getAllColumns().length;

        entity.setType(loadCurrentOther(daoSession.getTypeDao(), cursor, offset));
        // Moves past the Type columns. For example, if Type had 5 columns, PreviewSet would start
        // at 41.
        offset += daoSession.getTypeDao().getAllColumns().length;

        // Same slicing step as for Type: read PreviewSet at the current offset, then move past its
        // columns to reach Category.
        entity.setPreviewSet(loadCurrentOther(daoSession.getPreviewSetDao(), cursor, offset));
        offset += daoSession.getPreviewSetDao().getAllColumns().length;

        // When the joined Category columns are NULL, as happens if the LEFT JOIN finds no match,
        // the result is null and setCategory is not called.
        Category category = loadCurrentOther(daoSession.getCategoryDao(), cursor, offset);
        if (category != null) {
            entity.setCategory(category);
        }

        return entity;    
    }

    public Item loadDeep(Long key) {
        // The WHERE clause below binds a single key value, so the entity must have exactly one
        // primary-key column.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Produces T.'Z_PK'=? so that the single key fills the one placeholder.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes string arguments only, so the numeric key is passed as its decimal text.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row for the key gives null rather than an exception.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true so that this single-row load locks the identity scope itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path: no row, the exception, or a normal return.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Item objects. */
    public List<Item> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count; an empty cursor skips the block and returns an
        // empty list.
        int count = cursor.getCount();
        List<Item> list = new ArrayList<Item>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and given room for all
                // rows, which is why each loadCurrentDeep call below passes lock as false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally, so a row that fails to load cannot leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Unlike loadAllDeepFromCursor, which leaves the cursor open for its caller, this wrapper
     * always closes it, even if loading throws.
     */
    protected List<Item> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Item> queryDeep(String where, String... selectionArg) {
        // where is appended right after the joined SELECT, so it must begin with its own keyword
        // such as WHERE or ORDER BY. It can refer to the aliases T, T0, T1 and T2, and its ?
        // placeholders are filled from selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // Returns one Item per result row, each with its related objects set, and closes the
        // cursor.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
