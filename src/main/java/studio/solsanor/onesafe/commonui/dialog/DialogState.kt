/*
 * What an alert dialog of the app shows: an optional title, message and custom content, its
 * action buttons and what dismissing it does. Screens hold one in a state flow and draw it with
 * DefaultAlertDialog.
 */
package studio.solsanor.onesafe.commonui.dialog

import androidx.compose.runtime.Composable
import studio.solsanor.compose.core.LbcTextSpec

interface DialogState {
    /** Title of the dialog, none when null. */
    val title: LbcTextSpec?

    /** Message under the title, none when null. */
    val message: LbcTextSpec?

    /** Content drawn under the message, none when null. */
    val customContent: (@Composable () -> Unit)?

    /** Buttons of the dialog; with none, a single OK button dismisses it. */
    val actions: List<DialogAction>

    /** Called when the dialog is closed. */
    val dismiss: () -> Unit
}
