/*
 * Immutable state of the migration screen: its phase, one switch action per migration data type,
 * whether migration is full or partial, and optional partial-item text.
 */
package com.solsanor.onesafe.migration

import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.settings.SwitchSettingAction

data class MigrationUiState(
    val screenState: ScreenState,
    val actions: Map<MigrationDataType, SwitchSettingAction>,
    val migrationDataState: MigrationDataState,
    val partialItemText: LbcTextSpec?,
) {
    enum class MigrationDataState {
        Full,
        Partial,
    }

    enum class ScreenState {
        Idle,
        Loading,
        Exit,
    }
}
