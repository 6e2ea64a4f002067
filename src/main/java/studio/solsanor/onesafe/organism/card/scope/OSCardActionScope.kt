/*
 * Gives card action content a scope whose one Modifier extension pads a button vertically, sized
 * by default for Material 3's minimum button height.
 */
package studio.solsanor.onesafe.organism.card.scope

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.material3.ButtonDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@LayoutScopeMarker
interface OSCardActionScope {
    fun Modifier.minTouchVerticalButtonOffset(buttonHeight: Dp = ButtonDefaults.MinHeight): Modifier
}
