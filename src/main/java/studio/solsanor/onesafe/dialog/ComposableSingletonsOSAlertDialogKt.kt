/*
 * Holds five reusable composable lambdas that show sample alert dialogs filled with placeholder
 * text from loremIpsumSpec. Two of them, lambda1 and lambda3, are button rows drawn inside a
 * FlowRowScope. lambda2 and lambda4 each render OSDefaultAlertDialog with an empty confirm handler
 * and one of those rows, while lambda5 passes no buttons. Every body follows the same steps: it
 * checks the changed bits and the composer to decide whether it may skip, and if not it draws
 * between a trace start and end pair; otherwise it jumps to its group end.
 */
package studio.solsanor.onesafe.dialog

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import studio.solsanor.onesafe.atom.button.OSFilledButton
import studio.solsanor.onesafe.atom.button.OSTextButton
import studio.solsanor.onesafe.extension.loremIpsumSpec

@Suppress("UnusedReceiverParameter")
internal object ComposableSingletonsOSAlertDialogKt {
    /**
     * Created once through composableLambdaInstance with key -956865119 and tracked set to false.
     * The same key goes to traceEventStart, so the trace event and the lambda share one identity.
     * The result is cast to the receiver-typed composable function type it is stored as.
     */
    internal val lambda1: @Composable FlowRowScope.() -> Unit =
        composableLambdaInstance(-956865119, false) { _: FlowRowScope, composer: Composer, changed: Int ->
            if (changed and 0x51 != 16 || !composer.skipping) {
                // The start and end events are each guarded by isTraceInProgress, so nothing is
                // recorded when tracing is off.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -956865119,
                        changed,
                        -1,
                        "studio.solsanor.onesafe.dialog.ComposableSingletons\$OSAlertDialogKt.lambda-1.<anonymous> (OSAlertDialog.kt:77)",
                    )
                }
                // All three buttons get the same placeholder label and an empty click handler. The
                // trailing 48 and 252 are passed unchanged to every OSTextButton call here.
                OSTextButton(loremIpsumSpec(4), {}, null, null, null, null, null, null, composer, 48, 252)
                OSTextButton(loremIpsumSpec(4), {}, null, null, null, null, null, null, composer, 48, 252)
                OSTextButton(loremIpsumSpec(4), {}, null, null, null, null, null, null, composer, 48, 252)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When the check above allows skipping, the output composed earlier for this group
                // is kept instead of being drawn again.
                composer.skipToGroupEnd()
            }
        } as @Composable FlowRowScope.() -> Unit

    internal val lambda2: @Composable () -> Unit =
        composableLambdaInstance(-480387597, false) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -480387597,
                        changed,
                        -1,
                        "studio.solsanor.onesafe.dialog.ComposableSingletons\$OSAlertDialogKt.lambda-2.<anonymous> (OSAlertDialog.kt:72)",
                    )
                }
                // lambda1 is read from this object each time the body runs; it is not captured
                // when lambda2 is built.
                OSDefaultAlertDialog(
                    onClickConfirm = {},
                    title = loremIpsumSpec(4),
                    message = loremIpsumSpec(10),
                    buttons = lambda1,
                    composer = composer,
                    changed = 24582,
                    mask = 104,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as @Composable () -> Unit

    internal val lambda3: @Composable FlowRowScope.() -> Unit =
        composableLambdaInstance(-1832878095, false) { _: FlowRowScope, composer: Composer, changed: Int ->
            if (changed and 0x51 != 16 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1832878095,
                        changed,
                        -1,
                        "studio.solsanor.onesafe.dialog.ComposableSingletons\$OSAlertDialogKt.lambda-3.<anonymous> (OSAlertDialog.kt:106)",
                    )
                }
                OSTextButton(loremIpsumSpec(4), {}, null, null, null, null, null, null, composer, 48, 252)
                // OSFilledButton takes one more nullable argument than OSTextButton, and its last
                // mask is 508 instead of 252.
                OSFilledButton(loremIpsumSpec(4), {}, null, null, null, null, null, null, null, composer, 48, 508)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as @Composable FlowRowScope.() -> Unit

    internal val lambda4: @Composable () -> Unit =
        composableLambdaInstance(1505795167, false) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1505795167,
                        changed,
                        -1,
                        "studio.solsanor.onesafe.dialog.ComposableSingletons\$OSAlertDialogKt.lambda-4.<anonymous> (OSAlertDialog.kt:101)",
                    )
                }
                // This is the same dialog as lambda2, but it uses lambda3's row of a text button
                // followed by a filled button.
                OSDefaultAlertDialog(
                    onClickConfirm = {},
                    title = loremIpsumSpec(4),
                    message = loremIpsumSpec(10),
                    buttons = lambda3,
                    composer = composer,
                    changed = 24582,
                    mask = 104,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as @Composable () -> Unit

    internal val lambda5: @Composable () -> Unit =
        composableLambdaInstance(-720505957, false) { composer: Composer, changed: Int ->
            if (changed and 0xb != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -720505957,
                        changed,
                        -1,
                        "studio.solsanor.onesafe.dialog.ComposableSingletons\$OSAlertDialogKt.lambda-5.<anonymous> (OSAlertDialog.kt:124)",
                    )
                }
                // With buttons set to null, the changed and mask values become 6 and 120 instead
                // of the 24582 and 104 used by lambda2 and lambda4.
                OSDefaultAlertDialog(
                    onClickConfirm = {},
                    title = loremIpsumSpec(4),
                    message = loremIpsumSpec(10),
                    buttons = null,
                    composer = composer,
                    changed = 6,
                    mask = 120,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as @Composable () -> Unit
}
