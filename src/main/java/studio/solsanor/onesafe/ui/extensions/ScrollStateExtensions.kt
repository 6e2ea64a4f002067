/*
 * Elevation of a top app bar over scrolled content: flat at the top, raised once the content has
 * scrolled under the bar.
 */
package studio.solsanor.onesafe.ui.extensions

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 0 dp while the content is at its top, 4 dp once it has scrolled. */
val ScrollState.topAppBarElevation: Dp
    get() = if (value > 0) 4.dp else 0.dp
