/*
 * A separate shared no-argument callback object whose invocation has no effect.
 */
package com.solsanor.onesafe.migration

internal object ComposableSingletonsMigrationScreenKtClosure5x3 : () -> Unit {

    // Intentionally does nothing
    override fun invoke() {
    }
}
