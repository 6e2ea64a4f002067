/*
 * Holds one preview lambda that stacks three OSResponsiveText rows in a full-size column, spaced
 * evenly and centred horizontally. Each row gets the same style, shrunk font size, single line
 * limit and bordered 200dp box. Only the loremIpsumSpec argument changes (2, 4 and 8), so the rows
 * differ only in how much text must fit. The lambda is created once by composableLambdaInstance
 * and kept in the object, so every reader of lambda_1 gets that same instance.
 */
package studio.solsanor.onesafe.atom.text

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import studio.solsanor.onesafe.extension.loremIpsumSpec

internal object `ComposableSingletons$OSResponsiveTextKt` {
    /**
     * The result of composableLambdaInstance is cast to Function2<Composer, Int, Unit> without a
     * type check, which is why the unchecked-cast warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 708025628,
        tracked = false,
        block = @Composable {
            // Preview for OSResponsiveText
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The three rows share this one modifier, so they all get the same 200dp width and
                // 1dp primary-coloured outline, and any gap between text and border comes from the
                // text alone.
                val outlineModifier = Modifier
                    .width(200.dp)
                    .border(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.primary,
                    )

                // Smallest of the three inputs.
                OSResponsiveText(
                    text = loremIpsumSpec(2),
                    shrunkFontSize = MaterialTheme.typography.bodySmall.fontSize,
                    textStyle = MaterialTheme.typography.titleLarge,
                    modifier = outlineModifier,
                    maxLines = 1,
                )
                // Twice the loremIpsumSpec argument of the first row, with everything else the
                // same.
                OSResponsiveText(
                    text = loremIpsumSpec(4),
                    shrunkFontSize = MaterialTheme.typography.bodySmall.fontSize,
                    textStyle = MaterialTheme.typography.titleLarge,
                    modifier = outlineModifier,
                    maxLines = 1,
                )
                // Largest input, with the same one-line limit and the same 200dp width.
                OSResponsiveText(
                    text = loremIpsumSpec(8),
                    shrunkFontSize = MaterialTheme.typography.bodySmall.fontSize,
                    textStyle = MaterialTheme.typography.titleLarge,
                    modifier = outlineModifier,
                    maxLines = 1,
                )
            }
        },
    ) as Function2<Composer, Int, Unit>
}
