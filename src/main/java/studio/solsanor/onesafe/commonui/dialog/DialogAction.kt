/*
 * One button of an alert dialog: its text and what a click does.
 */
package studio.solsanor.onesafe.commonui.dialog

import studio.solsanor.compose.core.LbcTextSpec

class DialogAction(
    /** Text of the button. */
    val text: LbcTextSpec,
    /** Called when the button is clicked. */
    val onClick: () -> Unit,
)
