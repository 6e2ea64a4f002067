/*
 * Singleton no-argument callback whose invocation does nothing, for places that require a () ->
 * Unit.
 */
package com.solsanor.onesafe.migration

internal object MigrationScreenMigrationScreenClosure1x1x2 : () -> Unit {
    override fun invoke() {
        // No-op
    }
}
