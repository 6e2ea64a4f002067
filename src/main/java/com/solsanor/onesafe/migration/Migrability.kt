/*
 * Three levels of migrability, from complete down to none.
 */
package com.solsanor.onesafe.migration

enum class Migrability {
    Full, Partial, None
}
