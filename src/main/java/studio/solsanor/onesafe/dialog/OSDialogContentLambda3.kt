/*
 * Composes a sample dialog through OSDialogContent, with a loremIpsumSpec(2) title, an empty text
 * slot and OSDialogContentLambda2 as its buttons.
 */
package studio.solsanor.onesafe.dialog

import androidx.compose.runtime.Composable
import studio.solsanor.onesafe.extension.loremIpsumSpec

internal val OSDialogContentLambda3: @Composable () -> Unit = {
    OSDialogContent(
        title = loremIpsumSpec(2),
        text = {},
        buttons = OSDialogContentLambda2,
    )
}
