/*
 * Holds the generated archive password and the errors collected during item migration.
 */
package com.solsanor.onesafe.migration

class MigrationResult(

    /**
     * Password of the migration archive
     */
    val password: CharArray,

    /**
     * List of errors that can occur during item migration
     */
    val errors: List<Exception>,
)
