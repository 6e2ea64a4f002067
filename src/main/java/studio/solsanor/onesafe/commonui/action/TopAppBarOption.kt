/*
 * An icon button of a top app bar: its icon, what it says to accessibility services and what a
 * click does. topAppBarOptionNavBack builds the usual back arrow.
 */
package studio.solsanor.onesafe.commonui.action

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.vector.ImageVector
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.R

class TopAppBarOption(
    /** Icon of the button. */
    val icon: ImageVector,
    /** Description read by accessibility services. */
    val contentDescription: LbcTextSpec,
    /** Called when the button is clicked. */
    val onClick: () -> Unit,
)

/**
 * The back arrow option, calling onClick when pressed.
 */
fun topAppBarOptionNavBack(onClick: () -> Unit): TopAppBarOption = TopAppBarOption(
    icon = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = LbcTextSpec.StringResource(R.string.common_accessibility_back),
    onClick = onClick,
)
