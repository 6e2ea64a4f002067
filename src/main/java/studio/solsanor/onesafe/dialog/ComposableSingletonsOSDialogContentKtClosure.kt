/*
 * Provides one shared composable body for a ColumnScope that draws a single OSText with
 * loremIpsumSpec(20) as its text. The object is both a Lambda of arity 3 and a Function3, so one
 * instance can be passed wherever such content is expected.
 */
package studio.solsanor.onesafe.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda
import studio.solsanor.onesafe.atom.text.OSText_IbK3jfQ
import studio.solsanor.onesafe.extension.loremIpsumSpec

@Suppress("UnusedReceiverParameter")
internal object ComposableSingletonsOSDialogContentKtClosure :
    Lambda<Unit>(3),
    Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // The ColumnScope argument is never read. Only the 0x51-masked changed bits and
        // composer.skipping decide whether the text is drawn or the group is skipped.
        if (changed and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    581566057,
                    changed,
                    -1,
                    "studio.solsanor.onesafe.dialog.ComposableSingletons\$OSDialogContentKt.lambda-1.<anonymous> (OSDialogContent.kt:75)",
                )
            }
            // Every argument after the text is a null, zero or false placeholder, and the last
            // three ints are passed through unchanged.
            OSText_IbK3jfQ(
                loremIpsumSpec(20), null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null, null, null, composer, 0, 0, 262142,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
