/*
 * The top bar of a screen: its option buttons (the back arrow first) and the title, on a surface
 * whose shadow follows the given elevation (raised once the content scrolls under it).
 */
package studio.solsanor.onesafe.molecule

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.text.OSText
import studio.solsanor.onesafe.commonui.action.TopAppBarOption
import studio.solsanor.onesafe.ui.res.OSDimens

/**
 * Draws the bar with the options' icon buttons and the title.
 */
@Composable
fun ElevatedTopAppBar(
    title: LbcTextSpec,
    actions: List<TopAppBarOption>,
    topAppBarElevation: Dp,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shadowElevation = topAppBarElevation,
    ) {
        Row(
            modifier = Modifier.height(OSDimens.ItemTopBar.height),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            actions.forEach { option ->
                IconButton(onClick = option.onClick) {
                    Icon(imageVector = option.icon, contentDescription = option.contentDescription.string)
                }
            }
            OSText(
                text = title,
                modifier = Modifier.padding(horizontal = OSDimens.SystemSpacing.regular),
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
}
