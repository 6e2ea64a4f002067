/*
 * Lists what a category fragment needs from its host activity: reporting a chosen category for a
 * move, copy or select action, checking and reading the current selection, and passing on
 * completion, settings clicks and item creation.
 */
package com.solsanor.onesafe.fragments;

import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;

import java.util.List;

/**
 * Callback needed by categories fragments to interact with the activity.
 */
public interface CategoryFragmentCallback {

    enum Action {
        MOVE,
        COPY,
        SELECT
    }

    /**
     * The action tells the host which of the three flows the selection belongs to; the two flags
     * are passed through as given.
     */
    void onCategorySelected(Action actionType, Category selectedCategory, boolean derivePassword, boolean importExcersice);

    boolean isCategorySelected(Category category);

    List<Item> getSelectedItems();

    void onComplete();

    void onSettingClicked();

    void createItem(Category category);
}
