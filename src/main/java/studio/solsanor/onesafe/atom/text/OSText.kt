/*
 * The app's text: a text spec resolved in composition and drawn with a Material text style.
 */
package studio.solsanor.onesafe.atom.text

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import studio.solsanor.compose.core.LbcTextSpec

/**
 * Draws text; color Unspecified takes the style's (or the content's) colour.
 */
@Composable
fun OSText(
    text: LbcTextSpec,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    fontWeight: FontWeight? = null,
    color: Color = Color.Unspecified,
) {
    Text(
        text = text.string,
        modifier = modifier,
        style = style,
        fontWeight = fontWeight,
        color = color,
    )
}
