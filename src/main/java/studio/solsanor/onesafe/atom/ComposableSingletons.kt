/*
 * Holds two shared composable lambdas for lazy item slots: one shows OSHorizontalRegularSpacer in
 * a grid item scope, the other OSVerticalRegularSpacer in a list item scope. Each is built once by
 * composableLambdaInstance with a fixed key and tracked = false, and each body may skip its work
 * or wrap the spacer call in trace events.
 */
package studio.solsanor.onesafe.atom

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * The cast applied to each composableLambdaInstance result is unchecked, so its warning is
 * silenced here.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$OSSpacerKt` {
    internal val lambda_1: Function3<LazyGridItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 667167952,
        tracked = false,
        block = { it: LazyGridItemScope, composer: Composer, changed: Int ->
            // Skip recomposition when no input changed
            if ((changed and 17) == 16 && composer.skipping) {
                // With changed = 16, 16 and 17 gives 16, so this skips if the composer allows it;
                // with changed = 17 the result is 17 and the spacer runs.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(667167952, changed, -1, "studio.solsanor.onesafe.atom.ComposableSingletons\$OSSpacerKt.lambda-1.<anonymous> (OSSpacer.kt:35)")
                }
                // Passing 0 as the changed flags gives the spacer no change information.
                OSHorizontalRegularSpacer(composer, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        },
    ) as Function3<LazyGridItemScope, Composer, Int, Unit>
    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -2021052957,
        tracked = false,
        block = { it: LazyItemScope, composer: Composer, changed: Int ->
            // Skip recomposition when no input changed
            if ((changed and 81) == 16 && composer.skipping) {
                // This mask is 81 rather than 17: changed = 80 gives 80, which is not 16, so the
                // spacer runs.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(-2021052957, changed, -1, "studio.solsanor.onesafe.atom.ComposableSingletons\$OSSpacerKt.lambda-2.<anonymous> (OSSpacer.kt:35)")
                }
                OSVerticalRegularSpacer(composer, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
