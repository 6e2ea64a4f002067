/*
 * Result of a step emitted by a flow: still loading, done with its data, or failed with the
 * error.
 */
package com.solsanor.lbcore.model

sealed class LBFlowResult<T> {
    /** The work is running. */
    class Loading<T> : LBFlowResult<T>()

    /** The work is done with successData. */
    class Success<T>(val successData: T) : LBFlowResult<T>()

    /** The work failed with throwable. */
    class Failure<T>(val throwable: Throwable) : LBFlowResult<T>() {
        override fun toString(): String = "Failure($throwable)"
    }
}
