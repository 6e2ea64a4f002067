/*
 * Classifies each kind of data met during migration and pairs it with how much of it can be
 * migrated: fully, partially or not at all.
 */
package com.solsanor.onesafe.migration

sealed class MigrationDataType(
    val migrability: Migrability,
) {
    data object EmptyCategory : MigrationDataType(Migrability.Full)
    data object StandardData : MigrationDataType(Migrability.Full)
    data object FileTooLarge : MigrationDataType(Migrability.None)
    data object FileTooLargeWithField : MigrationDataType(Migrability.Partial)

    data object File : MigrationDataType(Migrability.Full)

    /**
     * Wraps the failing exception and marks the data as not migratable.
     */
    data class UnknownError(val error: Exception) : MigrationDataType(Migrability.None)
}
