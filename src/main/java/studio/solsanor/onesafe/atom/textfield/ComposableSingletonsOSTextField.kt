/*
 * Holds two reusable composable lambdas, each rendering an OSTextField with generated filler text,
 * title and placeholder, a change handler that does nothing, and regular system-spacing padding.
 * The second lambda also passes a three-word input hint. Each lambda checks its $changed mask and
 * the composer's skipping flag. It then either renders the field, with trace events around it, or
 * skips its group.
 */
package studio.solsanor.onesafe.atom.textfield

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import studio.solsanor.onesafe.extension.loremIpsum
import studio.solsanor.onesafe.extension.loremIpsumSpec
import studio.solsanor.onesafe.ui.res.OSDimens

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$OSTextFieldKt` {
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(
        -1402617412,
        false,
    ) { composer: Composer, `$changed`: Int ->
        // Skips the group when nothing changed and the composer allows skipping
        if (`$changed` and 0b1011 != 0b0010 || !composer.skipping) {
            // Example: with $changed 0b0010 and skipping true, 0b0010 and 0b1011 equals 0b0010, so
            // the else branch skips; any other masked value renders.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1402617412,
                    `$changed`,
                    -1,
                    "studio.solsanor.onesafe.atom.textfield.ComposableSingletons${'$'}OSTextFieldKt.lambda-1.<anonymous> (OSTextField.kt:184)",
                )
            }
            // Edits are dropped by the empty onTextChange, and the text argument is rebuilt from
            // loremIpsum each time this lambda runs.
            OSTextField(
                text = loremIpsum(words = 2),
                onTextChange = {},
                title = loremIpsumSpec(words = 2),
                placeholder = loremIpsumSpec(words = 2),
                modifier = Modifier.padding(OSDimens.SystemSpacing.Regular),
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // skipToGroupEnd keeps the previous output of this group in place of calling
            // OSTextField again.
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    /**
     * Follows the same skip and trace pattern as lambda_1, but uses its own key; the only
     * difference in the rendered field is the added inputHint.
     */
    internal val lambda_2: (Composer, Int) -> Unit = composableLambdaInstance(
        -105368065,
        false,
    ) { composer: Composer, `$changed`: Int ->
        if (`$changed` and 0b1011 != 0b0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -105368065,
                    `$changed`,
                    -1,
                    "studio.solsanor.onesafe.atom.textfield.ComposableSingletons${'$'}OSTextFieldKt.lambda-2.<anonymous> (OSTextField.kt:199)",
                )
            }
            // The input hint uses three filler words while the other texts use two.
            OSTextField(
                text = loremIpsum(words = 2),
                onTextChange = {},
                title = loremIpsumSpec(words = 2),
                placeholder = loremIpsumSpec(words = 2),
                modifier = Modifier.padding(OSDimens.SystemSpacing.Regular),
                inputHint = loremIpsumSpec(words = 3),
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // The skip path mirrors lambda_1, so an unchanged call does no rendering work.
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
