/*
 * Vertical gap of the regular spacing between elements of a column.
 */
package studio.solsanor.onesafe.atom

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import studio.solsanor.onesafe.ui.res.OSDimens

/**
 * Adds a regular-sized vertical gap.
 */
@Composable
fun ColumnScope.OSRegularSpacer() {
    Spacer(modifier = Modifier.height(OSDimens.SystemSpacing.regular))
}
