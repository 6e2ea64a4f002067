package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.graphics.ImageUtils;
import com.solsanor.onesafe.persistence.dao.DaoSession;
import com.solsanor.onesafe.persistence.dao.ItemDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table ZPREVIEW_SET of the template catalogue: a group of templates shown on the
 * "new item" screens (e.g. "Web Accounts", "Credit Cards", "Note"), within a {@link TypeSection}.
 * Two sets belong to no section and start an action instead of a template list: scanning a card
 * ({@link ActionTag#TAKE_A_PICTURE}, primary key {@link #SCANCARD_PRIMARY_KEY}) and adding a file
 * ({@link ActionTag#FILES}, {@link #DOCUMENTS_PRIMARY_KEY}).
 */
public class PreviewSet {

    /** Primary key of the set whose action is {@link ActionTag#TAKE_A_PICTURE}. */
    public static final long SCANCARD_PRIMARY_KEY = 1L;

    /** Primary key of the set whose action is {@link ActionTag#FILES}. */
    public static final long DOCUMENTS_PRIMARY_KEY = 2L;

    /**
     * What choosing the set does; stored by name in ZACTION_TAG.
     */
    public enum ActionTag {
        /** scan a card with the camera */
        TAKE_A_PICTURE,
        /** attach a file */
        FILES,
        /** list the set's templates */
        TEMPLATES
    }

    private Long id;
    private Integer order;
    private String name;
    private String actionTag;
    private String icon;
    private Long sectionId;
    private List<Item> items;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public PreviewSet() {
    }

    public PreviewSet(Long id, Integer order, String name, String actionTag, String icon, Long sectionId) {
        this.id = id;
        this.order = order;
        this.name = name;
        this.actionTag = actionTag;
        this.icon = icon;
        this.sectionId = sectionId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public String getActionTag() {
        return actionTag;
    }

    public String getIcon() {
        return icon;
    }

    public Long getSectionId() {
        return sectionId;
    }

    /**
     * To-many relationship, resolved on first access: the items (templates) of this set.
     */
    public List<Item> getItems() {
        if (items == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ItemDao targetDao = daoSession.getItemDao();
            List<Item> itemsNew = targetDao._queryPreviewSet_Items(id);
            synchronized (this) {
                if (items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

    /**
     * @return the set's icon (asset path in ZICON), or null when it has none
     */
    public Bitmap getBitmap() {
        return icon != null ? ImageUtils.loadImage(icon, true, true) : null;
    }
}
