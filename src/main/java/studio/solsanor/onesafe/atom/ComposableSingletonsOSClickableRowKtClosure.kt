/*
 * An object implementing a composable lambda that shows the raw text "trailing" through OSText
 * when invoked.
 */
package studio.solsanor.onesafe.atom

import androidx.compose.runtime.Composable
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.text.OSText

internal object ComposableSingletonsOSClickableRowKtClosure : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OSText(LbcTextSpec.Raw("trailing"))
    }
}
