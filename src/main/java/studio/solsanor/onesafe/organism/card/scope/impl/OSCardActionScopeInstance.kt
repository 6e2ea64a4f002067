/*
 * Implements the card action scope as one stateless object whose modifier adds vertical padding
 * that OSDimens computes from the regular system spacing and the given button height.
 */
package studio.solsanor.onesafe.organism.card.scope.impl

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.Dp
import studio.solsanor.onesafe.organism.card.scope.OSCardActionScope
import studio.solsanor.onesafe.ui.res.OSDimens

object OSCardActionScopeInstance : OSCardActionScope {
    override fun Modifier.minTouchVerticalButtonOffset(buttonHeight: Dp): Modifier = composed {
        padding(
            vertical = OSDimens.SystemButton.minTouchPaddingOffset(OSDimens.SystemSpacing.regular, buttonHeight),
        )
    }
}
