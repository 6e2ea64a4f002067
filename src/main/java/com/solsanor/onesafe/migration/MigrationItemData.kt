/*
 * Bundles the migrated items and categories, and isEmpty is true only when both lists are empty.
 */
package com.solsanor.onesafe.migration

import com.solsanor.onesafe.persistence.Category
import com.solsanor.onesafe.persistence.Item

class MigrationItemData(
    val items: List<Item>,
    val categories: List<Category>,
) {
    fun isEmpty(): Boolean {
        return items.isEmpty() && categories.isEmpty()
    }
}
