/*
 * Keeps small binary values (salts, wrapped keys) by name in a DataStore of ProtoData, whose map
 * holds one entry per key.
 */
package studio.solsanor.onesafe.cryptography

import androidx.datastore.core.DataStore
import com.google.protobuf.ByteString
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class DatastoreEngine(
    private val protoDataStore: DataStore<ProtoData>,
) {
    /**
     * Stores value under key, replacing the previous one.
     */
    open suspend fun editValue(value: ByteArray, key: String) {
        protoDataStore.updateData { data ->
            data.toBuilder().putData(key, ByteString.copyFrom(value)).build()
        }
    }

    /**
     * The value stored under key, null while there is none.
     */
    open fun retrieveValue(key: String): Flow<ByteArray?> {
        return protoDataStore.data.map { data -> data.getDataOrDefault(key, null)?.toByteArray() }
    }
}
