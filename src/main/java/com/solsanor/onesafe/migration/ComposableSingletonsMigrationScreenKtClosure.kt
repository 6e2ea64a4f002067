package com.solsanor.onesafe.migration

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.OSCardTitle

/**
 * Supplies a column-scope content block that draws the migration configuration card's title from a
 * string resource. The scope argument is never read. The block checks for skipping, brackets the
 * title with optional tracing, and composes OSCardTitle.
 */
internal object ComposableSingletonsMigrationScreenKtClosure : (ColumnScope, Composer, Int) -> Unit {

    override fun invoke(
        cardScope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // Only bits 0, 4 and 6 are compared: changed = 16 masks to 16 and skips if the composer
        // allows, while changed = 17 masks to 17 and composes.
        if ((changed and 0b0101_0001) == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        if (isTraceInProgress()) {
            traceEventStart(1693243993, changed, -1, "com.solsanor.onesafe.migration.ComposableSingletons\$MigrationScreenKt.lambda-1.<anonymous> (MigrationScreen.kt:152)")
        }

        OSCardTitle(
            title = LbcTextSpec.StringResource(com.solsanor.onesafe.R.string.migration_configurationCard_title),
            composer = composer,
            `$changed` = 0,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
