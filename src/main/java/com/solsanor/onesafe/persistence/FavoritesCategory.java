/*
 * A single built-in category with the fixed id -99 that lists favorite items. It takes them from a
 * PersistenceManager query rather than from stored members of its own. It cannot be edited or
 * deleted, and refresh does nothing, because it has no row of its own to reload. Its persistence
 * callback is created on demand from the default PersistenceManager.
 */
package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.ObjectUtils;

import java.util.List;
import java.util.UUID;

/**
 * Special category for favorites.
 *
 *
 */
public class FavoritesCategory extends Category {

    public static final long FAVORITE_ID = -99;

    /**
     * Causes that this object is Serializable.
     */
    private static final long serialVersionUID = -7617789820019185881L;

    /**
     * Holder of the singleton instance
     */
    private static class SingletonHolder {
        private static final FavoritesCategory instance = new FavoritesCategory();
    }

    /**
     * Method getInstance.
     * @return FavoritesCategory.
     */
    public static final FavoritesCategory getInstance() {
        return SingletonHolder.instance;
    }

    private FavoritesCategory() {
        // The id is fixed and negative, which keeps this category apart from stored categories.
        super(FAVORITE_ID);

        setIcon("IconCategory_Favorites.png");
        setCategoryId(UUID.randomUUID().toString().toUpperCase());
        // The name is read from the app string resources when the singleton is first built. After
        // that it stays as it was for the life of the process.
        setName(OneSafe.INSTANCE.getString(R.string.favorites));
        setCategoryId("FavoritesCategory");
    }

    /**
     * @see com.solsanor.onesafe.persistence.Category#getCallback()
     */
    @Override
    public PersistenceCallback getCallback() {
        // The callback is created on the first call and stored, so later calls return the same
        // callback.
        PersistenceCallback callback = super.getCallback();
        if (callback == null) {
            callback = PersistenceManager.getDefaultInstance().createPersistenceCallback();
            setCallback(callback);
        }
        return callback;
    }

    /**
     * @see com.solsanor.onesafe.persistence.Category#getItems()
     */
    @Override
    public List<Item> getItems() {
        // A new query runs on each call, so favorites added or removed elsewhere show up without a
        // refresh.
        return PersistenceManager.findAllFavoriteItems();
    }

    /**
     * @see com.solsanor.onesafe.persistence.Category#getMaxItemOrder()
     */
    @Override
    public float getMaxItemOrder() {
        // Ordering uses each item's favorite order, not its category order. The result starts at
        // 0, so it is 0 with no favorites and never negative. For example, orders 1.0 and 3.5 give
        // 3.5.
        float maxOrder = 0;
        List<Item> favorites = getItems();
        for (Item item : favorites) {
            maxOrder = ObjectUtils.max(maxOrder, item.getFavOrder());
        }
        return maxOrder;
    }

    /**
     * @see com.solsanor.onesafe.persistence.BaseEntity#refresh()
     */
    @Override
    public void refresh() {
        // do nothing
    }

    /**
     * @see com.solsanor.onesafe.persistence.Category#isEditable()
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * @see com.solsanor.onesafe.persistence.Category#isDeletable()
     */
    @Override
    public boolean isDeletable() {
        return false;
    }

}
