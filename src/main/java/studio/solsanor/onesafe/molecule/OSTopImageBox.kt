/*
 * An illustration centred on top of a column of content (cards of a screen).
 */
package studio.solsanor.onesafe.molecule

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Draws the drawable drawableResId above content.
 */
@Composable
fun OSTopImageBox(
    @DrawableRes drawableResId: Int,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first and the column then fills the width it is given, so the
    // image is centred across that full width.
    Column(modifier = modifier.fillMaxWidth()) {
        // The image is decorative: a null description makes accessibility services skip it, and it
        // is drawn as a fixed 120 dp square whatever the drawable's own size.
        Image(
            painter = painterResource(id = drawableResId),
            contentDescription = null,
            modifier = Modifier
                .size(120.dp)
                .align(Alignment.CenterHorizontally),
        )
        // The content runs in the same ColumnScope, so it stacks under the image and can use align
        // too.
        content()
    }
}
