/*
 * Holds prebuilt composable lambdas for OSSectionHeader: one header with an action button and one
 * without. The header with the button reads the button lambda from this same object, so it reuses
 * one instance rather than building a new one.
 */
package studio.solsanor.onesafe.molecule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import studio.solsanor.onesafe.atom.button.OSTextButton
import studio.solsanor.onesafe.extension.loremIpsumSpec

internal object `ComposableSingletons$OSSectionHeaderKt` {
    /**
     * The RowScope receiver is bound to _ and never used. The empty onClick means the button only
     * shows its look.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -2120977098,
            tracked = false,
            block = @Composable { _: RowScope ->
                OSTextButton(
                    text = loremIpsumSpec(1),
                    onClick = {},
                )
            },
        ) as (@Composable RowScope.() -> Unit)

    /**
     * Passes lambda_1 as actionButton. lambda_1 is declared first, so it is already initialised
     * when this value is built.
     */
    internal val lambda_2: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1386613570,
            tracked = false,
            block = @Composable {
                OSSectionHeader(
                    title = loremIpsumSpec(1),
                    actionButton =
                        `ComposableSingletons$OSSectionHeaderKt`.lambda_1,
                )
            },
        ) as (@Composable () -> Unit)

    internal val lambda_3: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1396503188,
            tracked = false,
            block = @Composable {
                // actionButton is left out, so OSSectionHeader falls back to that parameter's
                // default.
                OSSectionHeader(title = loremIpsumSpec(1))
            },
        ) as (@Composable () -> Unit)
}
