package com.solsanor.onesafe.migration

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Supplies a row-scope content block that shows a circular progress indicator. The row scope is
 * unused. The block skips when the change mask and composer permit, and otherwise composes the
 * indicator inside an optional trace section.
 */
internal object ComposableSingletonsMigrationScreenKtClosure2 : (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        buttonScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Bits other than 0, 4 and 6 never affect the decision, so changed = 30 masks to 16 and
        // still skips.
        if ((changed and 0b0101_0001) == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        if (isTraceInProgress()) {
            traceEventStart(-1626387638, changed, -1, "com.solsanor.onesafe.migration.ComposableSingletons\$MigrationScreenKt.lambda-2.<anonymous> (MigrationScreen.kt:194)")
        }

        // All indicator parameters keep their defaults
        CircularProgressIndicator(
            composer = composer,
            `$changed` = 0,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
