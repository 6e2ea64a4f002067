/*
 * Renders drawableSample as an OSIconDecorationButton when index is 0, and as an
 * OSIconAlertDecorationButton for every other index, including negative values.
 */
package studio.solsanor.onesafe.atom

import androidx.compose.runtime.Composable
import studio.solsanor.onesafe.extension.drawableSample

internal class ComposableSingletonsOSClickableRowKtClosure2x1x1x1x4(private val index: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (index == 0) OSIconDecorationButton(
            drawableSample,
        ) else OSIconAlertDecorationButton(drawableSample)
    }
}
