/*
 * Tells what of the safe can go to the new app. Every item is sorted into one data type: standard
 * data, an item with files, an item whose files are too large (50 MiB or more, the archive leaves
 * them out) with or without other content kept, or an unknown error when it cannot be read.
 * Categories without items are a type of their own. The migration reads the counts to build its
 * screens and the selected items and categories to build the archive.
 */
package com.solsanor.onesafe.migration

import com.solsanor.onesafe.persistence.Category
import com.solsanor.onesafe.persistence.Item
import com.solsanor.onesafe.persistence.PersistenceManager
import timber.log.Timber

class MigrationDataUseCase {

    /**
     * Whether the safe holds anything the new app can take.
     */
    fun hasData(): Boolean {
        return migrableDataStatus().any { (type, count) -> count > 0 && type.migrability != Migrability.None }
    }

    /**
     * Number of items (or empty categories) of each data type found in the safe.
     */
    fun migrableDataStatus(): Map<MigrationDataType, Int> {
        val status = mutableMapOf<MigrationDataType, Int>()
        classifiedItems().values.forEach { type -> status[type] = (status[type] ?: 0) + 1 }
        val emptyCategoryCount = emptyCategories(PersistenceManager.findItemsInEveryContext()).size
        if (emptyCategoryCount > 0) status[MigrationDataType.EmptyCategory] = emptyCategoryCount
        return status
    }

    /**
     * The items of the given types and their categories, plus the empty categories when types
     * holds EmptyCategory.
     */
    fun getData(types: Set<MigrationDataType>): MigrationItemData {
        val items = classifiedItems().filterValues { it in types }.keys.toList()
        val categories = LinkedHashMap<String, Category>()
        items.forEach { item -> item.category?.let { categories[it.categoryId] = it } }
        if (MigrationDataType.EmptyCategory in types) {
            emptyCategories(PersistenceManager.findItemsInEveryContext()).forEach { categories[it.categoryId] = it }
        }
        return MigrationItemData(items = items, categories = categories.values.toList())
    }

    private fun classifiedItems(): Map<Item, MigrationDataType> =
        PersistenceManager.findItemsInEveryContext().associateWith { item -> classify(item) }

    private fun classify(item: Item): MigrationDataType = try {
        val fileSizes = if (item.supportsAttachments()) {
            listOfNotNull(item.loadAttachment1(), item.loadAttachment2()).mapNotNull { it.inputFile?.length() }
        } else {
            emptyList()
        }
        when {
            fileSizes.isEmpty() -> MigrationDataType.StandardData
            fileSizes.all { it < MAX_FILE_SIZE } -> MigrationDataType.File
            fileSizes.any { it < MAX_FILE_SIZE } || item.fieldValues.any { !it.stringContent.isNullOrEmpty() } ->
                MigrationDataType.FileTooLargeWithField
            else -> MigrationDataType.FileTooLarge
        }
    } catch (e: Exception) {
        Timber.e(e)
        MigrationDataType.UnknownError(e)
    }

    private fun emptyCategories(items: List<Item>): List<Category> {
        val usedCategoryIds = items.mapNotNull { it.category?.categoryId }.toSet()
        return PersistenceManager.loadAllCategoriesInEveryContext().filter { it.categoryId !in usedCategoryIds }
    }

    companion object {
        /** Files of this size (50 MiB) or more are not migrated. */
        const val MAX_FILE_SIZE: Long = 52428800L
    }
}
