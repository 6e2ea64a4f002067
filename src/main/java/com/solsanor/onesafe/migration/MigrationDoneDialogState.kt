/*
 * Dialog shown once the archive has been handed to the new app: the flow is finished, with a
 * warning when some items could not be migrated. Closing it ends the migration screen.
 */
package com.solsanor.onesafe.migration

import androidx.compose.runtime.Composable
import com.solsanor.onesafe.R
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.dialog.DialogAction
import studio.solsanor.onesafe.commonui.dialog.DialogState

class MigrationDoneDialogState(
    errors: List<Exception>,
    viewModel: MigrationViewModel,
) : DialogState {
    override val title: LbcTextSpec = LbcTextSpec.StringResource(R.string.migration_dialog_flowFinish_title)
    override val message: LbcTextSpec? = if (errors.isNotEmpty()) {
        LbcTextSpec.StringResource(R.string.migration_dialog_flowFinish_errorMessage)
    } else {
        null
    }
    override val customContent: (@Composable () -> Unit)? = null
    override val actions: List<DialogAction> = listOf()
    override val dismiss: () -> Unit = {
        viewModel._dialogState.value = null
        viewModel._uiState.value = viewModel._uiState.value.copy(screenState = MigrationUiState.ScreenState.Exit)
    }
}
