package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.graphics.ImageUtils;
import com.solsanor.onesafe.persistence.dao.DaoSession;
import com.solsanor.onesafe.persistence.dao.PreviewSetDao;
import com.solsanor.onesafe.persistence.dao.TypeDao;
import com.solsanor.onesafe.persistence.dao.TypeSectionDao;

import de.greenrobot.dao.DaoException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeSection {

    public static final long COMPUTER_PK = 1L;


    public static final TypeSection Camera = new TypeSection(-99L, -2, "Camera");
    public static final  TypeSection AddFile= new TypeSection(-109L, -1, "AddFile");

    
    private static final Map<String, String> titleMap = new HashMap<String, String>();
    static{
        titleMap.put("Wallet", "wallet_admin");
        titleMap.put("Computer", "username_password");
        titleMap.put("Others", "all_purpose_templates");
        titleMap.put("Camera", "scan_a_card");
        titleMap.put("AddFile", "add_a_file");
    }
    
    private static final Map<String, String> subTitleMap = new HashMap<String, String>();
    
    static{
        subTitleMap.put("Wallet", "cards_ids_bank_account");
        subTitleMap.put("Computer", "web_accounts_emails");
        subTitleMap.put("Camera", "take_a_photo_of_a_card");
        subTitleMap.put("AddFile", "browse_to_a_file");
    }
    
    private static final Map<String, String> imageMap = new HashMap<String, String>();
   
    static{

        imageMap.put("Wallet", "Image/TopMenuIcons/MenuIcon_Wallet.png");
        imageMap.put("Computer", "Image/TopMenuIcons/MenuIcon_Login.png");
        imageMap.put("Others", "Image/TopMenuIcons/MenuIcon_AllPurpose.png");
        imageMap.put("Camera", "Image/TopMenuIcons/MenuIcon_hack_scanCard.png");
        imageMap.put("AddFile", "Image/TopMenuIcons/IconType_document.png");
    }
    
    
    private Long id;
    private Integer order;
    private String name;
    private List<Type> types;
    private List<PreviewSet> previewSets;

    /** Used to resolve relations */
    private
    transient DaoSession daoSession;

    /** Used for active entity operations. */
    private
    transient TypeSectionDao myDao;

    public TypeSection() {
    }

    public TypeSection(Long id) {
        this.id = id;
    }

    public TypeSection(Long id, Integer order, String name) {
        this.id = id;
        this.order = order;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTypeSectionDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrder() {
        return this.order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Type> getTypes() {
        if (types == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TypeDao targetDao = daoSession.getTypeDao();
            List<Type> typesNew = targetDao._queryTypeSection_Types(id);
            synchronized (this) {
                if (types == null) {
                    types = typesNew;
                }
            }
        }
        return types;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetTypes() {
        types = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<PreviewSet> getPreviewSets() {
        if (previewSets == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PreviewSetDao targetDao = daoSession.getPreviewSetDao();
            List<PreviewSet> previewSetsNew = targetDao._queryTypeSection_PreviewSets(id);
            synchronized (this) {
                if (previewSets == null) {
                    previewSets = previewSetsNew;
                }
            }
        }
        return previewSets;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetPreviewSets() {
        previewSets = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public String getTitle() {
        return titleMap.get(name);
    }

    public String getSubTitle() {
        return subTitleMap.get(name);
    }

    public Bitmap getBitmap() {
        return ImageUtils.loadImage(imageMap.get(name), true, true);
    }

}
