/*
 * Provides one shared, read-only category that spans items from every persistence context. Its
 * contents are not stored but fetched on each getItems call. It creates a default persistence
 * callback the first time one is asked for.
 */
package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.ObjectUtils;

import java.util.List;
import java.util.UUID;

public class AllItemsCategory extends Category {
    private static final long serialVersionUID = -7617789820019185881L;

    public static final long ALL_ITEMS_ID = -999L;

    private AllItemsCategory() {
        super(ALL_ITEMS_ID);
        this.setIcon("IconCategory_Box.png");
        this.setCategoryId(UUID.randomUUID().toString().toUpperCase());
        this.setName(OneSafe.INSTANCE.getString(R.string.recent));
        this.setCategoryId("AllItemsCategory");
    }

    private static class SingletonHolder {
        /**
         * The JVM initialises the holder class only on the first getInstance call, which builds
         * the single instance lazily and without explicit locking.
         */
        private static final AllItemsCategory instance = new AllItemsCategory();
    }

    public static final AllItemsCategory getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public PersistenceCallback getCallback() {
        PersistenceCallback callback = super.getCallback();
        if (callback == null) {
            callback = PersistenceManager.getDefaultInstance().createPersistenceCallback();
            this.setCallback(callback);
        }
        return callback;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public List<Item> getItems() {
        return PersistenceManager.findItemsInEveryContext();
    }

    @Override
    public float getMaxItemOrder() {
        // Starting at 0.0 means an empty category returns 0.0; each item's getAllOrder value is
        // folded in, and the full item list is fetched again on every call.
        float max = 0.0f;
        for (Item item : this.getItems()) {
            max = ObjectUtils.max(max, item.getAllOrder());
        }
        return max;
    }

    public void refresh() {
        /** Nothing to do here, All items has not specific state.**/
    }
}
