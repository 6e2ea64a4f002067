/*
 * Holds one reusable composable lambda that draws MigrationInformationScreen with fixed sample
 * counts and empty callbacks. It checks whether the composer may skip, then opens a trace section
 * while tracing runs. It composes the screen and closes the section under the same check.
 */
package com.solsanor.onesafe.migration

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.random.Random

object ComposableSingletonsMigrationInformationScreenKt {
    internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1785319460,
        false,
        lambda1@{ composer: Composer, changed: Int ->
            if ((changed and 0b1011) == 0b0010 && composer.skipping) {
                composer.skipToGroupEnd()
                return@lambda1
            }
            if (isTraceInProgress()) {
                traceEventStart(
                    1785319460,
                    changed,
                    -1,
                    "com.solsanor.onesafe.migration.ComposableSingletons\$MigrationInformationScreenKt.lambda-1.<anonymous> (MigrationInformationScreen.kt:194)",
                )
            }
            // colorfulIcons is drawn from Random on each run, so recompositions can switch between
            // icon styles.
            MigrationInformationScreen(
                onContactClick = { },
                migrationItemsInfo = mapOf(
                    MigrationDataType.FileTooLarge to 5,
                    MigrationDataType.FileTooLargeWithField to 1,
                    MigrationDataType.UnknownError(Exception()) to 2,
                ),
                onContactUsClick = { },
                colorfulIcons = Random.nextBoolean(),
                composer = composer,
                `$changed` = 390,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>
}
