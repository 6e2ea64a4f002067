/*
 * The app's main button: a filled Material button with a text, disabled when its state says so.
 */
package studio.solsanor.onesafe.atom.button

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.text.OSText
import studio.solsanor.onesafe.model.OSActionState

/**
 * Draws the button; onClick is called only while state is Enabled.
 */
@Composable
fun OSFilledButton(
    label: LbcTextSpec,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    state: OSActionState = OSActionState.Enabled,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = state == OSActionState.Enabled,
    ) {
        OSText(text = label)
    }
}
