/*
 * Describes an error dialog with a fixed title and message, no custom content and no action
 * buttons; dismissing it writes null into the owning MigrationViewModel's dialog state flow.
 */
package com.solsanor.onesafe.migration

import androidx.compose.runtime.Composable
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.dialog.DialogAction
import studio.solsanor.onesafe.commonui.dialog.DialogState

class MigrationErrorDialog(
    override val title: LbcTextSpec,
    override val message: LbcTextSpec,
    viewModel: MigrationViewModel,
) : DialogState {
    override val customContent: (@Composable () -> Unit)? = null
    override val actions: List<DialogAction> = listOf()
    override val dismiss: () -> Unit = {
        viewModel._dialogState.value = null
    }
}
