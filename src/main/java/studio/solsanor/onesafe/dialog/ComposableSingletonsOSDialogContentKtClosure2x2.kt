/*
 * A second shared zero-arity callback whose invoke returns with no effect.
 */
package studio.solsanor.onesafe.dialog

import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsOSDialogContentKtClosure2x2 : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}
