/*
 * A singleton () -> Unit callback whose invoke does nothing when called.
 */
package studio.solsanor.onesafe.atom

internal object ComposableSingletonsOSClickableRowKtClosure2x1x1x1x1 : () -> Unit {
    override fun invoke() {
    }
}
