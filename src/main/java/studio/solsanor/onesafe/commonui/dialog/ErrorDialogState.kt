/*
 * Dialog state that reports an error: a generic error title and the error's own message (or its
 * class name when it has none).
 */
package studio.solsanor.onesafe.commonui.dialog

import androidx.compose.runtime.Composable
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.R

class ErrorDialogState(
    error: Throwable,
    override val actions: List<DialogAction>,
    override val dismiss: () -> Unit,
) : DialogState {
    override val title: LbcTextSpec = LbcTextSpec.StringResource(R.string.common_error_unknown)
    override val message: LbcTextSpec = LbcTextSpec.Raw(error.localizedMessage ?: error.javaClass.simpleName)
    override val customContent: (@Composable () -> Unit)? = null
}
