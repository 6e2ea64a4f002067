/*
 * One settings row with a switch: a label, an optional description under it and the checked state.
 * A click on the row or on the switch calls onClick; the owner builds a new action with the new
 * state.
 */
package studio.solsanor.onesafe.commonui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.text.OSText
import studio.solsanor.onesafe.ui.res.OSDimens

class SwitchSettingAction(
    /** Text of the row. */
    val label: LbcTextSpec,
    /** Whether the switch is on. */
    val isChecked: Boolean,
    /** Smaller text under the label, none when null. */
    val description: LbcTextSpec?,
    /** Called when the row or the switch is clicked. */
    val onClick: () -> Unit,
) {
    /**
     * Draws the row.
     */
    @Composable
    fun Composable() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = OSDimens.SystemSpacing.regular),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                OSText(text = label, style = MaterialTheme.typography.bodyLarge)
                description?.let { OSText(text = it, style = MaterialTheme.typography.bodySmall) }
            }
            Switch(checked = isChecked, onCheckedChange = { onClick() })
        }
    }
}
