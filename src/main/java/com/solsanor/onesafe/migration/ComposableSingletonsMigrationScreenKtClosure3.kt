package com.solsanor.onesafe.migration

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.random.Random
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.settings.SwitchSettingAction
import studio.solsanor.onesafe.extension.loremIpsumSpec

/**
 * Renders MigrationScreen in its idle state with three sample data categories, each switched on,
 * plus a full migration data state and placeholder error text. The block checks for skipping and
 * opens an optional trace section. It composes the screen with empty callbacks, then closes the
 * section.
 */
internal object ComposableSingletonsMigrationScreenKtClosure3 : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        if (isTraceInProgress()) {
            traceEventStart(1434703547, changed, -1, "com.solsanor.onesafe.migration.ComposableSingletons\$MigrationScreenKt.lambda-3.<anonymous> (MigrationScreen.kt:250)")
        }

        MigrationScreen(
            onRefreshClick = { },
            uiState = MigrationUiState(
                screenState = MigrationUiState.ScreenState.Idle,
                dataList = listOf(
                    MigrationDataType.File,
                    MigrationDataType.StandardData,
                    MigrationDataType.EmptyCategory,
                )
                    .associateWith {
                        SwitchSettingAction(
                            title = LbcTextSpec.Raw(it::class.java.simpleName),
                            checked = true,
                            description = loremIpsumSpec(3),
                            onCheckedChange = { },
                        )
                    },
                migrationDataState = MigrationUiState.MigrationDataState.Full,
                errorMessage = loremIpsumSpec(3),
            ),
            onNeedHelpClick = { },
            colorfulIcons = Random.nextBoolean(),
            composer = composer,
            `$changed` = MigrationUiState.`$stable` shl 3 or 0x186,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
