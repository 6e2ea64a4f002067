package com.solsanor.onesafe.migration

internal object ComposableSingletonsMigrationScreenKtClosure5x2x1 : (Boolean) -> Unit {

    // Intentionally ignores the new value
    override fun invoke(enabled: Boolean) {
    }
}
