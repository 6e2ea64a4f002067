/*
 * Notifies a UI handler when one watched category is inserted, updated or deleted. Callers set the
 * watched category with setCategory, then register the listener for persistence events.
 * propertyChange keeps only events whose name is in the shared static list, and unpacks the new
 * value, which is either one Category or a list of them. processCategory then posts a handler
 * message only for a category that has the same id and the same persistence context as the watched
 * one.
 */
package com.solsanor.onesafe.persistence;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solsanor.onesafe.graphics.ImageManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryPropertyChangeListener
    implements PropertyChangeListener {
    public static final int MESSAGE_HANDLER_CODE_CATEGORY_UPDATE = 78314936;
    public static final String DATA_KEY_EVENT_NAME = "category-property-change-listener-event-name";
    /**
     * Filled once by the static initializer and shared by every instance; it is public and
     * mutable, so a name added elsewhere changes which events every listener reacts to.
     */
    public static List<String> propertyChangeEvents = null;

    private Handler handler;
    private Category category;

    public CategoryPropertyChangeListener(Handler handler) {
        this.handler = handler;
    }

    static {
        propertyChangeEvents = new ArrayList<String>();
        propertyChangeEvents.add("update");
        propertyChangeEvents.add("updateInTx");
        propertyChangeEvents.add("delete_variant");
        propertyChangeEvents.add("deleteAll");
        propertyChangeEvents.add("deleteByKey");
        propertyChangeEvents.add("deleteInTx");
        propertyChangeEvents.add("insert");
        propertyChangeEvents.add("insertInTx");
        propertyChangeEvents.add("insertOrReplace");
        propertyChangeEvents.add("insertOrReplaceInTx");
        // The REFRESH constant's name is added so that an image refresh event for the category
        // triggers a notification like a database write does.
        propertyChangeEvents.add(ImageManager.ChangeEvent.REFRESH.name());
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String eventName = event.getPropertyName();
        // Events with any other property name are ignored, as are new values that are neither a
        // Category nor a List.
        if (propertyChangeEvents.contains(eventName)) {
            Object value = event.getNewValue();
            if (value instanceof Category)
                processCategory((Category) value, eventName);
            else if (value instanceof List<?>) {
                List<?> categoryList = (List<?>) value;
                Iterator<?> iterator = categoryList.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    // Non-Category elements of a list are skipped, so a mixed list notifies only
                    // for its categories.
                    if (object instanceof Category)
                        processCategory((Category) object, eventName);
                }
            }
        }
    }

    /**
     * No message is sent while no category is being watched. Ids are compared with Objects.equals,
     * and persistence contexts by reference, so the same id loaded through a different context
     * does not match.
     */
    private void processCategory(Category category, String eventName) {
        // check if they are the same category
        if (category != null && this.category != null &&
            java.util.Objects.equals(category.getId(), this.category.getId()) &&
            category.getCallback().getPersistenceContext() == this.category.getCallback().getPersistenceContext()) {
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_HANDLER_CODE_CATEGORY_UPDATE;
            // getData creates an empty Bundle when the message has none, so the event name can be
            // stored directly.
            Bundle data = msg.getData();
            data.putString(DATA_KEY_EVENT_NAME, eventName);
            // The message is delivered to the handler that obtained it, on that handler's thread,
            // with what set to the update code and the event name in the bundle.
            msg.sendToTarget();
        }
    }

    /**
     * Getter for category
     *
     * @return the category
     */
    public Category getCategory() {
        return category;
    }

    /**
     * @param category
     *            the category to set
     */
    public void setCategory(Category category) {
        // Passing null stops all notifications until another category is set.
        this.category = category;
    }
}
