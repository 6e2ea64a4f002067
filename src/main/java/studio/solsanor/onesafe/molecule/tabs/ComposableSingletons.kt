/*
 * Holds three composable lambdas, each built once by composableLambdaInstance and cast to a
 * function of a Composer and change flags. Each body first checks whether it may skip to its group
 * end. Otherwise it runs its work between trace start and end calls, made only while tracing is
 * active. The first body draws nothing; the other two draw OSTabs with the same three tabs,
 * differing only in the selection callback.
 */
package studio.solsanor.onesafe.molecule.tabs

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import studio.solsanor.compose.core.LbcTextSpec

/**
 * The suppression covers the casts of each composableLambdaInstance result to Function2.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$OSTabsKt` {
    /**
     * Between its trace calls this lambda emits no content, so composing it adds only an empty
     * group.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1463984723, false, { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The key matches the one given to composableLambdaInstance, and the info text
                // points at the OSTabs source location.
                traceEventStart(
                    key = 1463984723,
                    dirty1 = changed,
                    dirty2 = -1,
                    info = "studio.solsanor.onesafe.molecule.tabs.ComposableSingletons${"$"}OSTabsKt.lambda-1.<anonymous> (OSTabs.kt:67)",
                )
            }
            // The end call sits behind the same check as the start, so trace events stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
        ,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(797755042, false, { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    key = 797755042,
                    dirty1 = changed,
                    dirty2 = -1,
                    info = "studio.solsanor.onesafe.molecule.tabs.ComposableSingletons${"$"}OSTabsKt.lambda-2.<anonymous> (OSTabs.kt:93)",
                )
            }
            // Three raw-text tabs "1", "22" and "333" with no second value; index 1 selects "22"
            // and a no-op callback accepts taps.
            OSTabs(
                tabs = listOf(
                    TabsData(LbcTextSpec.Raw("1"), null),
                    TabsData(LbcTextSpec.Raw("22"), null),
                    TabsData(LbcTextSpec.Raw("333"), null),
                ),
                selectedIndex = 1,
                onIndexSelected = { },
                composer = composer,
                changed = 3120,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
        ,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-523191162, false, { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    key = -523191162,
                    dirty1 = changed,
                    dirty2 = -1,
                    info = "studio.solsanor.onesafe.molecule.tabs.ComposableSingletons${"$"}OSTabsKt.lambda-3.<anonymous> (OSTabs.kt:117)",
                )
            }
            // The same tabs and selection as lambda_2, but the selection callback is null.
            OSTabs(
                tabs = listOf(
                    TabsData(LbcTextSpec.Raw("1"), null),
                    TabsData(LbcTextSpec.Raw("22"), null),
                    TabsData(LbcTextSpec.Raw("333"), null),
                ),
                selectedIndex = 1,
                onIndexSelected = null,
                composer = composer,
                changed = 3120,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
        ,
    ) as Function2<Composer, Int, Unit>
}
