package com.solsanor.onesafe.activities;

import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceContext;

/**
 * What a template list fragment needs from the activity that hosts it: the category a new item
 * goes into and the persistence context to create it in.
 */
public interface FragmentCallback {

    /**
     * @return the category new items are created in, or null
     */
    Category getCategory();

    /**
     * @return the persistence context of the host
     */
    PersistenceContext getPersistenceContext();
}
