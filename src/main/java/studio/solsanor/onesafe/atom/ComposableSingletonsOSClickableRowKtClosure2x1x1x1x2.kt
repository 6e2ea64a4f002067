/*
 * A singleton () -> Unit callback that performs no action when invoked.
 */
package studio.solsanor.onesafe.atom

internal object ComposableSingletonsOSClickableRowKtClosure2x1x1x1x2 : () -> Unit {
    override fun invoke() {
    }
}
