/*
 * Draws a loading placeholder shaped like a safe item: a filled circle above a bar the height of
 * one line of label text. Both shapes are painted a single colour and animated with the shimmer
 * library, using the app's own shimmer theme. Every size and gap comes from the given
 * OSSafeItemStyle. The previews render it at a fixed size on the theme background.
 */
package studio.solsanor.onesafe.molecule

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.valentinilk.shimmer.LocalShimmerTheme
import com.valentinilk.shimmer.shimmer
import studio.solsanor.onesafe.model.OSSafeItemStyle
import studio.solsanor.onesafe.ui.theme.OSShimmerTheme
import studio.solsanor.onesafe.ui.theme.OSTheme

/**
 * Passing Color.Unspecified, the default, makes both shapes use the theme's primary colour.
 */
@Composable
fun OSShimmerSafeItem(
    style: OSSafeItemStyle,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // Both shimmer() modifiers below read LocalShimmerTheme, so they pick up OSShimmerTheme.theme
    // instead of the library default.
    CompositionLocalProvider(LocalShimmerTheme provides OSShimmerTheme.theme) {
        Column(
            modifier = modifier.testTag("OSShimmerSafeItem"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Falls back to the theme primary color when no color is given
            val drawColor = if (color != Color.Unspecified) {
                color
            } else {
                MaterialTheme.colorScheme.primary
            }

            // The clip comes before drawBehind, so the full rectangle is drawn inside the circle
            // and shows as a disc.
            Box(
                modifier = Modifier
                    .size(style.elementSize)
                    .clip(CircleShape)
                    .shimmer()
                    .drawBehind { drawRect(drawColor) },
            )
            // The Spacer has no size of its own, so its top padding alone sets the gap between the
            // circle and the bar.
            Spacer(
                modifier = Modifier
                    .padding(top = style.paddingWithLabel),
            )
            // The bar's height is the label font size converted to dp, for example 14.sp at font
            // scale 1 gives 14.dp. fillMaxWidth makes it span the column, and defaultMinSize keeps
            // it at least as wide as the circle.
            Box(
                modifier = Modifier
                    .defaultMinSize(minWidth = style.elementSize)
                    .fillMaxWidth()
                    .height(with(LocalDensity.current) { style.labelTextStyle.fontSize.toDp() })
                    .shimmer()
                    .drawBehind { drawRect(drawColor) },
            )
        }
    }
}

/**
 * The fixed 180 by 200 dp size and the background show the default primary colour fallback.
 */
@Preview
@Composable
private fun OSLargeSafeItemPreview() {
    OSTheme {
        OSShimmerSafeItem(
            style = OSSafeItemStyle.large,
            modifier = Modifier
                .size(180.dp, 200.dp)
                .background(MaterialTheme.colorScheme.background),
        )
    }
}

/**
 * Color.Green is passed explicitly, so it replaces the primary colour fallback for both shapes.
 */
@Preview
@Composable
private fun OSGreenLargeSafeItemPreview() {
    OSTheme {
        OSShimmerSafeItem(
            style = OSSafeItemStyle.large,
            color = Color.Green,
            modifier = Modifier
                .size(180.dp, 200.dp)
                .background(MaterialTheme.colorScheme.background),
        )
    }
}
