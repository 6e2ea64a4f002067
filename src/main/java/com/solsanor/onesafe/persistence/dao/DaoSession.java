/*
 * Holds one instance of each of the eight DAOs for a single unit of work against the database. The
 * constructor copies each DAO's config from the map built by DaoMaster, gives the copy an identity
 * scope of the requested type, builds the DAO on it and registers the DAO under its entity class.
 * clear empties those per-session scopes, and the getters expose the DAOs.
 */
package com.solsanor.onesafe.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.FieldSection;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemField;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.persistence.Type;
import com.solsanor.onesafe.persistence.TypeSection;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned copies of the master configs, each holding the identity scope its DAO uses.
     */
    private final DaoConfig typeSectionDaoConfig;
    private final DaoConfig typeDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig previewSetDaoConfig;
    private final DaoConfig itemDaoConfig;
    private final DaoConfig fieldValueDaoConfig;
    private final DaoConfig itemFieldDaoConfig;
    private final DaoConfig fieldSectionDaoConfig;

    private final TypeSectionDao typeSectionDao;
    private final TypeDao typeDao;
    private final CategoryDao categoryDao;
    private final PreviewSetDao previewSetDao;
    private final ItemDao itemDao;
    private final FieldValueDao fieldValueDao;
    private final ItemFieldDao itemFieldDao;
    private final FieldSectionDao fieldSectionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope separate from the master map and from
        // other sessions. daoConfigMap must contain every DAO class used here; otherwise get
        // returns null and the clone call throws NullPointerException.
        typeSectionDaoConfig = daoConfigMap.get(TypeSectionDao.class).clone();
        typeSectionDaoConfig.initIdentityScope(type);

        typeDaoConfig = daoConfigMap.get(TypeDao.class).clone();
        typeDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        previewSetDaoConfig = daoConfigMap.get(PreviewSetDao.class).clone();
        previewSetDaoConfig.initIdentityScope(type);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        fieldValueDaoConfig = daoConfigMap.get(FieldValueDao.class).clone();
        fieldValueDaoConfig.initIdentityScope(type);

        itemFieldDaoConfig = daoConfigMap.get(ItemFieldDao.class).clone();
        itemFieldDaoConfig.initIdentityScope(type);

        fieldSectionDaoConfig = daoConfigMap.get(FieldSectionDao.class).clone();
        fieldSectionDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have scopes. Each DAO receives this session,
        // which CategoryDao, for one, hands to the entities it loads.
        typeSectionDao = new TypeSectionDao(typeSectionDaoConfig, this);
        typeDao = new TypeDao(typeDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        previewSetDao = new PreviewSetDao(previewSetDaoConfig, this);
        itemDao = new ItemDao(itemDaoConfig, this);
        fieldValueDao = new FieldValueDao(fieldValueDaoConfig, this);
        itemFieldDao = new ItemFieldDao(itemFieldDaoConfig, this);
        fieldSectionDao = new FieldSectionDao(fieldSectionDaoConfig, this);

        // Registering each DAO by entity class lets the base session's entity-level operations
        // find the right DAO for an object.
        registerDao(TypeSection.class, typeSectionDao);
        registerDao(Type.class, typeDao);
        registerDao(Category.class, categoryDao);
        registerDao(PreviewSet.class, previewSetDao);
        registerDao(Item.class, itemDao);
        registerDao(FieldValue.class, fieldValueDao);
        registerDao(ItemField.class, itemFieldDao);
        registerDao(FieldSection.class, fieldSectionDao);
    }
    
    public void clear() {
        // Only drops cached entities from memory and changes no database rows, so later loads
        // build new objects from the database.
        typeSectionDaoConfig.getIdentityScope().clear();
        typeDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        previewSetDaoConfig.getIdentityScope().clear();
        itemDaoConfig.getIdentityScope().clear();
        fieldValueDaoConfig.getIdentityScope().clear();
        itemFieldDaoConfig.getIdentityScope().clear();
        fieldSectionDaoConfig.getIdentityScope().clear();
    }

    public TypeSectionDao getTypeSectionDao() {
        return typeSectionDao;
    }

    public TypeDao getTypeDao() {
        return typeDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public PreviewSetDao getPreviewSetDao() {
        return previewSetDao;
    }

    public ItemDao getItemDao() {
        return itemDao;
    }

    public FieldValueDao getFieldValueDao() {
        return fieldValueDao;
    }

    public ItemFieldDao getItemFieldDao() {
        return itemFieldDao;
    }

    public FieldSectionDao getFieldSectionDao() {
        return fieldSectionDao;
    }

}
