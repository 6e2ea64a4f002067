/*
 * Sizes shared by the app's screens: spacings and the top bar height.
 */
package studio.solsanor.onesafe.ui.res

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object OSDimens {
    /** Height of the top bar of item screens. */
    object ItemTopBar {
        val height: Dp = 64.dp
    }

    /** Spacings between elements. */
    object SystemSpacing {
        val regular: Dp = 16.dp
        val large: Dp = 24.dp
    }
}
