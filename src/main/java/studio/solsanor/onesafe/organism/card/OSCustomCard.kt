/*
 * A card with a header above it: the header (usually a title) sits outside the card, the content
 * inside.
 */
package studio.solsanor.onesafe.organism.card

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import studio.solsanor.onesafe.atom.OSCard
import studio.solsanor.onesafe.ui.res.OSDimens

/**
 * Draws header then the card with content.
 */
@Composable
fun OSCustomCard(
    content: @Composable ColumnScope.() -> Unit,
    header: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Column(modifier = Modifier.padding(bottom = OSDimens.SystemSpacing.regular)) {
            header()
        }
        OSCard(content = content)
    }
}
