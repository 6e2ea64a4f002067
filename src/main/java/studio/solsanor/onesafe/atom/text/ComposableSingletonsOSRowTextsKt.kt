/*
 * Holds four preview lambdas, one each for OSRowLabel, OSHeaderRowLabel, OSRowText and
 * OSRowSecondaryText. Each passes only loremIpsumSpec(2), so all four render the same text and
 * only the component differs. Every lambda is built once through composableLambdaInstance with
 * tracked = false and a fixed key. It is kept as a field of this object, so readers share one
 * instance.
 */
package studio.solsanor.onesafe.atom.text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import studio.solsanor.onesafe.extension.loremIpsumSpec

internal object `ComposableSingletons$OSRowTextsKt` {
    /**
     * The unchecked cast to Function2<Composer, Int, Unit> is the same in all four fields, so each
     * repeats this suppression.
     */
    @Suppress("UNCHECKED_CAST")
    internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1739381925,
        tracked = false,
        block = @Composable {
            // Preview for OSRowLabel
            OSRowLabel(loremIpsumSpec(2))
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * Same text as lambda_1, so this preview can be compared directly against OSRowLabel.
     */
    @Suppress("UNCHECKED_CAST")
    internal var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1196164174,
        tracked = false,
        block = @Composable {
            // Preview for OSHeaderRowLabel
            OSHeaderRowLabel(loremIpsumSpec(2))
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * Each field uses its own distinct key literal.
     */
    @Suppress("UNCHECKED_CAST")
    internal var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1796222474,
        tracked = false,
        block = @Composable {
            // Preview for OSRowText
            OSRowText(loremIpsumSpec(2))
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * Last of the four, following the same pattern with OSRowSecondaryText.
     */
    @Suppress("UNCHECKED_CAST")
    internal var lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -699337298,
        tracked = false,
        block = @Composable {
            // Preview for OSRowSecondaryText
            OSRowSecondaryText(loremIpsumSpec(2))
        },
    ) as Function2<Composer, Int, Unit>
}
