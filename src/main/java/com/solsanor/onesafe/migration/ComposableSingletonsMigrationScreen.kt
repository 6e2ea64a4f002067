/*
 * Holds composable lambdas as mutable JVM fields in one shared object. The first four draw
 * nothing. The fifth renders MigrationScreen with fixed sample state in the Idle screen state and
 * Partial data state, so it can show without real migration data.
 */
package com.solsanor.onesafe.migration

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import kotlin.random.Random
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.settings.SwitchSettingAction
import studio.solsanor.onesafe.extension.loremIpsumSpec

@Suppress("ktlint:standard:argument-list-wrapping", "ktlint:standard:function-naming", "ktlint:standard:max-line-length")
internal object ComposableSingletonsMigrationScreen {
    @JvmField
    internal var lambda1: @Composable ColumnScope.() -> Unit = {}

    @JvmField
    internal var lambda2: @Composable RowScope.() -> Unit = {}

    @JvmField
    internal var lambda3: @Composable () -> Unit = {}

    @JvmField
    internal var lambda4: @Composable () -> Unit = {}

    /**
     * The last argument is a random boolean, so each render may show either variant of that flag.
     */
    @JvmField
    internal var lambda5: @Composable () -> Unit = {
        MigrationScreen(
            {},
            MigrationUiState(
                screenState = MigrationUiState.ScreenState.Idle,
                actions = listOf(
                    MigrationDataType.StandardData,
                    MigrationDataType.EmptyCategory,
                ).associateWith {
                    // Each switch is titled with the runtime simple class name of its
                    // MigrationDataType key, and gets a three-unit lorem ipsum description.
                    SwitchSettingAction(
                        label = LbcTextSpec.Raw(it.javaClass.simpleName),
                        isChecked = true,
                        description = loremIpsumSpec(3),
                        onClick = {},
                    )
                },
                migrationDataState = MigrationUiState.MigrationDataState.Partial,
                partialItemText = loremIpsumSpec(3),
            ),
            {},
            Random.nextBoolean(),
        )
    }
}
