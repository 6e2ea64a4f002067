/*
 * A shared callback object that takes no arguments and has no effect.
 */
package com.solsanor.onesafe.migration

internal object ComposableSingletonsMigrationScreenKtClosure5x1 : () -> Unit {

    // Intentionally does nothing
    override fun invoke() {
    }
}
