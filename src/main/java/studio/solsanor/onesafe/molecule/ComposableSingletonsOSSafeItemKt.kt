/*
 * Holds five prebuilt composable lambdas, each rendering one OSSafeItem with sample content, so
 * callers reuse a single instance instead of building a new lambda each time. Each is created
 * once, when the object is first accessed, by composableLambdaInstance with its own fixed key and
 * tracked set to false. The lambdas share no state and need no call order. They differ only in the
 * illustration (image data, text on a colour, or a drawable) and in the style: Regular, Small or
 * Large.
 */
package studio.solsanor.onesafe.molecule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.random.Random
import studio.solsanor.onesafe.atom.OSImageSpec
import studio.solsanor.onesafe.coreui.R
import studio.solsanor.onesafe.extension.iconSample
import studio.solsanor.onesafe.extension.loremIpsumSpec
import studio.solsanor.onesafe.extension.randomColor
import studio.solsanor.onesafe.model.OSItemIllustration
import studio.solsanor.onesafe.model.OSSafeItemStyle

internal object `ComposableSingletons$OSSafeItemKt` {
    /**
     * Image illustration from iconSample data in Regular style. Random.nextInt(1, 3) excludes its
     * upper bound, so loremIpsumSpec gets 1 or 2. A new draw happens each time the block runs, so
     * the title can change between recompositions.
     */
    internal val lambda_1: @Composable () -> Unit =
        composableLambdaInstance(
            key = 172100569,
            tracked = false,
            block = @Composable {
                OSSafeItem(
                    illustration = OSItemIllustration.Image(OSImageSpec.Data(iconSample)),
                    style = OSSafeItemStyle.Regular,
                    title = loremIpsumSpec(Random.nextInt(1, 3)),
                )
            },
        ) as (@Composable () -> Unit)

    /**
     * Text illustration on randomColor in Regular style. lambda_4 and lambda_5 repeat this with
     * only the style changed.
     */
    internal val lambda_2: @Composable () -> Unit =
        composableLambdaInstance(
            key = 254294397,
            tracked = false,
            block = @Composable {
                OSSafeItem(
                    illustration =
                        OSItemIllustration.Text(
                            text = loremIpsumSpec(1),
                            background = randomColor,
                        ),
                    style = OSSafeItemStyle.Regular,
                    title = loremIpsumSpec(Random.nextInt(1, 3)),
                )
            },
        ) as (@Composable () -> Unit)

    /**
     * Drawable illustration built from the os_ic_sample resource, with randomColor passed as its
     * background.
     */
    internal val lambda_3: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1410472905,
            tracked = false,
            block = @Composable {
                OSSafeItem(
                    illustration =
                        OSItemIllustration.Image(
                            imageSpec =
                                OSImageSpec.Drawable(
                                    resource = R.drawable.os_ic_sample,
                                    background = randomColor,
                                ),
                        ),
                    style = OSSafeItemStyle.Regular,
                    title = loremIpsumSpec(Random.nextInt(1, 3)),
                )
            },
        ) as (@Composable () -> Unit)

    /**
     * Same text illustration as lambda_2, but in Small style.
     */
    internal val lambda_4: @Composable () -> Unit =
        composableLambdaInstance(
            key = 485997189,
            tracked = false,
            block = @Composable {
                OSSafeItem(
                    illustration =
                        OSItemIllustration.Text(
                            text = loremIpsumSpec(1),
                            background = randomColor,
                        ),
                    style = OSSafeItemStyle.Small,
                    title = loremIpsumSpec(Random.nextInt(1, 3)),
                )
            },
        ) as (@Composable () -> Unit)

    /**
     * Same text illustration as lambda_2, but in Large style.
     */
    internal val lambda_5: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1200400967,
            tracked = false,
            block = @Composable {
                OSSafeItem(
                    illustration =
                        OSItemIllustration.Text(
                            text = loremIpsumSpec(1),
                            background = randomColor,
                        ),
                    style = OSSafeItemStyle.Large,
                    title = loremIpsumSpec(Random.nextInt(1, 3)),
                )
            },
        ) as (@Composable () -> Unit)
}
