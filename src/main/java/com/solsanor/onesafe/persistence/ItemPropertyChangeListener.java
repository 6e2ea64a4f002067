/*
 * Turns item change events into handler messages for a screen that shows one category.
 * propertyChange filters events by name, then takes a single Item or a list of Items from the
 * event's new value and passes each one to processItem. processItem posts a
 * MESSAGE_HANDLER_CODE_ITEM_UPDATE message carrying the event name when the item concerns the
 * current category. The category is state shared with the caller through setCategory, and no
 * message is sent while it is null.
 */
package com.solsanor.onesafe.persistence;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solsanor.onesafe.graphics.ImageManager;

import java.util.Objects;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ItemPropertyChangeListener implements PropertyChangeListener {

    public static final int MESSAGE_HANDLER_CODE_ITEM_UPDATE = 78364636;

    public static final String DATA_KEY_EVENT_NAME = "item-property-change-listener-event-name";

    /**
     * Any event whose property name is contained in this list passes the filter in propertyChange;
     * the list is public and not final, so entries added to it later widen that filter.
     */
    public static List<String> propertyChangeEvents;

    /**
     * Category ids whose view is notified of every matching item event, whatever category the item
     * itself has.
     */
    private static final List<Long> smartCategoryIds;

    static {
        propertyChangeEvents = new ArrayList<String>();
        propertyChangeEvents.add("update");
        propertyChangeEvents.add("updateInTx");
        propertyChangeEvents.add("delete_variant");
        propertyChangeEvents.add("insert");
        propertyChangeEvents.add("insertInTx");
        propertyChangeEvents.add("insertOrReplace");
        propertyChangeEvents.add("insertOrReplaceInTx");
        propertyChangeEvents.add(ImageManager.ChangeEvent.REFRESH.name());

        smartCategoryIds = new ArrayList<Long>();
        smartCategoryIds.add(FavoritesCategory.FAVORITE_ID);
        smartCategoryIds.add(AllItemsCategory.ALL_ITEMS_ID);
    }

    private Handler handler;

    private Category category;

    public ItemPropertyChangeListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String eventName = event.getPropertyName();

        // Events with other names are dropped; the item or items are read from the new value, not
        // from the event source.
        if (ItemPropertyChangeListener.propertyChangeEvents.contains(eventName)) {
            Object eventSource = event.getNewValue();
            if (eventSource instanceof Item) {
                processItem((Item) eventSource, eventName);
            } else if (eventSource instanceof List<?>) {
                List<?> list = (List<?>) eventSource;
                for (Object inList : list) {
                    if (inList instanceof Item) {
                        processItem((Item) inList, eventName);
                    }
                }
            }
        }
    }

    private void processItem(Item eventSourceAsItem, String eventName) {
        // Two ways to match: the viewed category's id is in smartCategoryIds, so any item counts;
        // or the item's category id equals the viewed one and both callbacks return the same
        // persistence context, compared by reference, so equal ids from different contexts do not
        // match.
        if ((eventSourceAsItem != null && category != null && smartCategoryIds.contains(category.getId()))
                || (category != null && eventSourceAsItem.getCategory() != null
                    && Objects.equals(eventSourceAsItem.getCategory().getId(), category.getId())
                    && eventSourceAsItem.getCallback().getPersistenceContext() == category.getCallback().getPersistenceContext())) {
            // this item belongs to the category we are currently viewing
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_HANDLER_CODE_ITEM_UPDATE;
            // The event name travels in the message's data bundle under DATA_KEY_EVENT_NAME, so
            // the receiver can tell an insert from a delete or a refresh.
            Bundle bundle = msg.getData();
            bundle.putString(DATA_KEY_EVENT_NAME, eventName);
            msg.sendToTarget();
        }
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
