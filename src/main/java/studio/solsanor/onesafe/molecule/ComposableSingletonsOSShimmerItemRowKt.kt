/*
 * Holds one prebuilt composable lambda, created once with a fixed key, that renders
 * OSShimmerItemRow.
 */
package studio.solsanor.onesafe.molecule

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$OSShimmerItemRowKt` {
    internal val lambda_1: @Composable () -> Unit =
        composableLambdaInstance(
            key = 785680481,
            tracked = false,
            block = @Composable {
                // PaddingValues(0.dp) sets all four sides to zero, so the row gets no inset around
                // its content.
                OSShimmerItemRow(
                    contentPadding = PaddingValues(0.dp),
                )
            },
        ) as (@Composable () -> Unit)
}
