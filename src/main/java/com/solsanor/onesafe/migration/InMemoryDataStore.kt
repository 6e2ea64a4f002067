/*
 * Backs DatastoreEngine with a stub DataStore that never emits or persists. Every value is kept
 * instead in one process-wide map through the overridden editValue and retrieveValue.
 */
package com.solsanor.onesafe.migration

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import studio.solsanor.onesafe.cryptography.DatastoreEngine
import studio.solsanor.onesafe.cryptography.ProtoData

/**
 * A service used during migration to store temporary values.
 * This will ensure that no data is persistently stored.
 */
object InMemoryDataStore : DatastoreEngine(
    protoDataStore = object : DataStore<ProtoData> {
        override val data: Flow<ProtoData> = emptyFlow()
        /**
         * Ignores the transform and always returns the default instance, so nothing is written.
         */
        override suspend fun updateData(transform: suspend (t: ProtoData) -> ProtoData): ProtoData {
            return ProtoData.getDefaultInstance()
        }
    },
) {

    private val dataMap: MutableMap<String, ByteArray> = mutableMapOf()

    override suspend fun editValue(value: ByteArray, key: String) {
        dataMap[key] = value
    }

    override fun retrieveValue(key: String): Flow<ByteArray?> {
        // Emits one snapshot of the key's value taken at call time, or null if the key is unset;
        // later edits never reach this flow.
        return flowOf(dataMap[key])
    }
}
