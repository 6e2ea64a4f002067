/*
 * Builds the warning card of the migration information screen from per-type counts of migration
 * results and the sync setting. Each case (files too large, unknown errors, sync enabled) becomes
 * a text spec or null. The three are handed to MigrationInformationWarningCardContent, which draws
 * the non-null ones inside an OSCard.
 */
package com.solsanor.onesafe.migration

import androidx.compose.runtime.Composable
import com.solsanor.onesafe.R
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.OSCard

internal class MigrationInformationWarningCard(
    private val migrationData: Map<MigrationDataType, Int>,
    private val synchroEnabled: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Sums both too-large counts, with a missing key counting as 0. For example, 2
        // FileTooLarge and 1 FileTooLargeWithField give 3.
        val fileTooLarge: Int? =
            (migrationData[MigrationDataType.FileTooLarge] ?: 0) + (migrationData[MigrationDataType.FileTooLargeWithField] ?: 0)
        val largeFileText = fileTooLarge?.takeIf { it > 0 }?.let { fileTooLargeIndeed ->
            val resId = if ((migrationData[MigrationDataType.FileTooLargeWithField] ?: 0) > 0) {
                R.plurals.migration_information_warningLargePartialFile
            } else {
                R.plurals.migration_information_warningLargeFile
            }
            LbcTextSpec.PluralsResource(resId, fileTooLargeIndeed, fileTooLargeIndeed, 50)
        }

        // The cast holds because filterKeys keeps only UnknownError keys. Each such key is its own
        // entry, and their counts are summed below.
        @Suppress("UNCHECKED_CAST")
        val unknownErrors =
            migrationData.filterKeys { it is MigrationDataType.UnknownError } as Map<MigrationDataType.UnknownError, Int>
        val errorCount = unknownErrors.values.sum()
        val unknownErrorText = if (errorCount > 0) {
            // Distinct simple class names of the errors, listed in the message
            val errorType = unknownErrors.keys.map { it.error.javaClass.simpleName }.distinct().joinToString()
            LbcTextSpec.PluralsResource(R.plurals.migration_information_warningUnknownError, errorCount, errorCount, errorType)
        } else {
            null
        }

        val syncText = if (synchroEnabled) {
            LbcTextSpec.StringResource(R.string.migration_information_warningSync)
        } else {
            null
        }

        OSCard(
            content = { MigrationInformationWarningCardContent(largeFileText, unknownErrorText, syncText)(this) },
        )
    }
}
