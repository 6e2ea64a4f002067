/*
 * Provides a sample dialog button row: a composable lambda that emits two text buttons.
 */
package studio.solsanor.onesafe.dialog

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import studio.solsanor.onesafe.atom.button.OSTextButton
import studio.solsanor.onesafe.extension.loremIpsumSpec

/**
 * Needs a FlowRowScope receiver; both buttons take loremIpsumSpec(1) labels and ignore clicks.
 */
internal val OSDialogContentLambda2: @Composable FlowRowScope.() -> Unit = {
    OSTextButton(
        text = loremIpsumSpec(1),
        onClick = {},
    )
    OSTextButton(
        text = loremIpsumSpec(1),
        onClick = {},
    )
}
