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
 * Renders MigrationScreen in its idle state with a single sample category, switched on, plus a
 * full migration data state and placeholder error text. The block checks for skipping and opens an
 * optional trace section. It composes the screen with empty callbacks, then closes the section.
 */
internal object ComposableSingletonsMigrationScreenKtClosure4 : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        if (isTraceInProgress()) {
            traceEventStart(545709794, changed, -1, "com.solsanor.onesafe.migration.ComposableSingletons\$MigrationScreenKt.lambda-4.<anonymous> (MigrationScreen.kt:275)")
        }

        MigrationScreen(
            onRefreshClick = { },
            uiState = MigrationUiState(
                screenState = MigrationUiState.ScreenState.Idle,
                dataList = mapOf(
                    MigrationDataType.StandardData to SwitchSettingAction(
                        title = LbcTextSpec.Raw(MigrationDataType.StandardData::class.java.simpleName),
                        checked = true,
                        description = loremIpsumSpec(3),
                        onCheckedChange = { },
                    ),
                ),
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
