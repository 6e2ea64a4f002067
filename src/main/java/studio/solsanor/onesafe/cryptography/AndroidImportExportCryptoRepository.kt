/*
 * The cryptography of an export archive. A master key is derived from the archive password and a
 * new salt; each safe item has its own random key, stored in the archive wrapped (encrypted) with
 * the master key. The salt is kept in the given data store under the archive salt key, where the
 * export engine reads it to put it in the archive.
 */
package studio.solsanor.onesafe.cryptography

import java.util.UUID
import kotlinx.coroutines.flow.first
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemKey
import studio.solsanor.onesafe.randomize

class AndroidImportExportCryptoRepository(
    private val cryptoEngine: ChachaPolyJCECryptoEngine,
    private val hashEngine: PBKDF2JceHashEngine,
    private val saltProvider: SaltProvider,
    private val inMemoryDataStore: DatastoreEngine,
) {
    /**
     * Derives the master key of password with a new salt; password is wiped. Returns the key and
     * the salt.
     */
    suspend fun createMasterKeyAndSalt(password: CharArray): Pair<ByteArray, ByteArray> {
        val salt = saltProvider()
        try {
            return hashEngine.deriveKey(password, salt) to salt
        } finally {
            password.randomize()
        }
    }

    /**
     * The key of item id: rawKey wrapped with masterKey.
     */
    fun createSafeItemKeyFromRaw(id: UUID, rawKey: ByteArray, masterKey: ByteArray): SafeItemKey {
        return SafeItemKey(id, cryptoEngine.encrypt(rawKey, masterKey, null))
    }

    /**
     * The archive salt stored in the data store, null when none was stored.
     */
    suspend fun getArchiveSalt(): ByteArray? = inMemoryDataStore.retrieveValue(ARCHIVE_SALT_KEY).first()

    companion object {
        /** Data store key of the salt of the archive being built. */
        const val ARCHIVE_SALT_KEY: String = "b282a019-4337-45a3-8bf6-da657ad39a6c"
    }
}
