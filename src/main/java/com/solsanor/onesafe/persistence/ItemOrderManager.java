/*
 * Orders items within a category and places a moved item between two neighbors by giving it the
 * midpoint of their order values. getInstance picks one of three variants by category identity,
 * and each variant reads, writes and compares a different order field: allOrder for the all-items
 * category, favOrder for favorites, and order otherwise. A missing order value counts as 0, both
 * when placing and when sorting.
 */
package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.utils.ObjectUtils;

import java.util.Comparator;

public abstract class ItemOrderManager implements Comparator<Item> {
    protected Category category;

    /**
     * Private, so only the nested variants can extend it; callers obtain one through getInstance.
     */
    private ItemOrderManager(Category category) {
        this.category = category;
    }

    /**
     * Null neighbors mark the ends: no aboveItem gives 0, no belowItem gives the category's max
     * item order plus 1. Example: above 2 and below 3 yields 2.5; moving to the top above an item
     * at 1 yields 0.5; with max 4 and nothing below, an above item at 4 yields 4.5.
     */
    public void setItemOrder(Item item, Item aboveItem, Item belowItem) {
        // Retrieve item's order
        float aboveItemOrder = getItemOrder(aboveItem, 0f);
        float belowItemOrder = getItemOrder(belowItem, category.getMaxItemOrder() + 1f);
        // Taking the midpoint leaves every other item's order untouched, so only the moved item is
        // saved.
        float newOrder = aboveItemOrder + (belowItemOrder - aboveItemOrder) / 2;
        setItemOrderAndSave(item, newOrder);
    }

    protected abstract float getItemOrder(Item item, float defaultValue);

    protected abstract void setItemOrderAndSave(Item item, float itemOrder);

    private static class DefaultItemOrderManager extends ItemOrderManager {
        private DefaultItemOrderManager(Category category) {
            super(category);
        }

        @Override
        protected float getItemOrder(Item item, float defaultValue) {
            // A present item with no order counts as 0, matching how compare treats it.
            return (item != null ? ObjectUtils.getValue(item.getOrder(), 0f) : defaultValue);
        }

        @Override
        protected void setItemOrderAndSave(Item item, float itemOrder) {
            item.setOrder(itemOrder);
            item.save();
        }

        @Override
        public int compare(Item item1, Item item2) {
            // Null orders sort as 0, so unordered items tie with those at order 0.
            Float favOrderItem1 = item1.getOrder() != null ? item1.getOrder() : 0f;
            Float favOrderItem2 = item2.getOrder() != null ? item2.getOrder() : 0f;
            return favOrderItem1.compareTo(favOrderItem2);
        }
    }

    private static class FavoriteItemOrderManager extends ItemOrderManager {
        private FavoriteItemOrderManager(Category category) {
            super(category);
        }

        @Override
        protected float getItemOrder(Item item, float defaultValue) {
            // A present item with no favOrder counts as 0, matching compare.
            return (item != null ? ObjectUtils.getValue(item.getFavOrder(), 0f) : defaultValue);
        }

        @Override
        protected void setItemOrderAndSave(Item item, float itemOrder) {
            item.setFavOrder(itemOrder);
            item.save();
        }

        @Override
        public int compare(Item item1, Item item2) {
            // Null favOrder values sort as 0.
            Float favOrderItem1 = item1.getFavOrder() != null ? item1.getFavOrder() : 0f;
            Float favOrderItem2 = item2.getFavOrder() != null ? item2.getFavOrder() : 0f;
            return favOrderItem1.compareTo(favOrderItem2);
        }
    }

    private static class AllItemOrderManager extends ItemOrderManager {
        private AllItemOrderManager(Category category) {
            super(category);
        }

        @Override
        protected float getItemOrder(Item item, float defaultValue) {
            // A present item with no allOrder counts as 0, matching compare.
            return (item != null ? ObjectUtils.getValue(item.getAllOrder(), 0f) : defaultValue);
        }

        @Override
        protected void setItemOrderAndSave(Item item, float itemOrder) {
            item.setAllOrder(itemOrder);
            item.save();
        }

        @Override
        public int compare(Item item1, Item item2) {
            // Null allOrder values sort as 0.
            Float allOrderItem1 = item1.getAllOrder() != null ? item1.getAllOrder() : 0f;
            Float allOrderItem2 = item2.getAllOrder() != null ? item2.getAllOrder() : 0f;
            return allOrderItem1.compareTo(allOrderItem2);
        }
    }


    public static ItemOrderManager getInstance(Category category) {
        // Compared by reference with the singleton categories, so only those exact instances
        // select the two special variants.
        if (category == AllItemsCategory.getInstance()) {
            return new AllItemOrderManager(category);
        } else if (category == FavoritesCategory.getInstance()) {
            return new FavoriteItemOrderManager(category);
        } else {
            return new DefaultItemOrderManager(category);
        }
    }
}
