/*
 * Holds one reusable composable lambda that receives an inner content lambda and simply calls it,
 * adding nothing of its own. The lambda first folds whether the passed-in lambda changed into a
 * dirty mask. It then either calls the inner lambda, with trace events around the call, or skips
 * to the end of its group.
 */
package studio.solsanor.onesafe.atom.textfield

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$OSBasicTextFieldKt` {
    internal val lambda_1: Function3<(Composer, Int) -> Unit, Composer, Int, Unit> =
        composableLambdaInstance(
            -183066965,
            false,
        ) { innerTextField: (Composer, Int) -> Unit, composer: Composer, `$changed`: Int ->
            var `$dirty` = `$changed`
            // The composer is asked about the inner lambda only when the low three bits of
            // $changed are zero; a changed instance sets 0b0100 and an unchanged one sets 0b0010.
            if (`$changed` and 0b1110 == 0) {
                `$dirty` =
                    `$dirty` or if (composer.changedInstance(innerTextField)) {
                        0b0100
                    } else {
                        0b0010
                    }
            }
            // Skips the group when nothing changed and the composer allows skipping
            if (`$dirty` and 0b1011011 != 0b10010 || !composer.skipping) {
                // Example: a $dirty of 0b10010 masked with 0b1011011 gives 0b10010, so it skips
                // when the composer is skipping; a $dirty of 0b0010 gives 0b0010 and always runs.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -183066965,
                        `$dirty`,
                        -1,
                        "studio.solsanor.onesafe.atom.textfield.ComposableSingletons${'$'}OSBasicTextFieldKt.lambda-1.<anonymous> (OSBasicTextField.kt:36)",
                    )
                }
                // Only the low three bits of the dirty mask are passed on, so the inner lambda
                // receives just its own change state.
                innerTextField(composer, 0b1110 and `$dirty`)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skipping lets the composer keep the previous output of this group instead of
                // calling the inner lambda again.
                composer.skipToGroupEnd()
            }
        } as Function3<(Composer, Int) -> Unit, Composer, Int, Unit>
}
