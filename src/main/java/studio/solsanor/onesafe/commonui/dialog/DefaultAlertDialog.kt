/*
 * Draws a DialogState as a Material alert dialog: title, message, custom content and one text
 * button per action (a single OK button that dismisses when there are no actions).
 */
package studio.solsanor.onesafe.commonui.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.text.OSText
import studio.solsanor.onesafe.commonui.R

/**
 * Shows this dialog state; closing the dialog calls dismiss.
 */
@Composable
fun DialogState.DefaultAlertDialog() {
    val state = this
    AlertDialog(
        onDismissRequest = state.dismiss,
        title = state.title?.let { title -> { OSText(text = title) } },
        text = if (state.message != null || state.customContent != null) {
            {
                Column {
                    state.message?.let { OSText(text = it) }
                    state.customContent?.invoke()
                }
            }
        } else {
            null
        },
        confirmButton = {
            val actions = state.actions.ifEmpty {
                listOf(DialogAction(LbcTextSpec.StringResource(R.string.common_ok), state.dismiss))
            }
            actions.forEach { action ->
                TextButton(onClick = action.onClick) {
                    OSText(text = action.text)
                }
            }
        },
    )
}
