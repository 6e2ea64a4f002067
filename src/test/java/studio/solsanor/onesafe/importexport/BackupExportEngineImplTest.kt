/*
 * An export archive opens with its password, as the receiving app opens it: the master key derived
 * from the password and the archive's salt unwraps each item key, which decrypts the item. Another
 * password does not open it.
 */
package studio.solsanor.onesafe.importexport

import androidx.datastore.core.DataStore
import com.google.protobuf.ByteString
import com.solsanor.lbcore.model.LBFlowResult
import java.io.File
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.zip.ZipFile
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import studio.solsanor.onesafe.cryptography.AndroidImportExportCryptoRepository
import studio.solsanor.onesafe.cryptography.ChachaPolyJCECryptoEngine
import studio.solsanor.onesafe.cryptography.DatastoreEngine
import studio.solsanor.onesafe.cryptography.PBKDF2JceHashEngine
import studio.solsanor.onesafe.cryptography.ProtoData
import studio.solsanor.onesafe.cryptography.RandomKeyProvider
import studio.solsanor.onesafe.cryptography.SaltProvider
import studio.solsanor.onesafe.cryptography.SecureIVProvider
import studio.solsanor.onesafe.domain.common.BackupInfoProvider
import studio.solsanor.onesafe.domain.model.importexport.OSArchiveKind
import studio.solsanor.onesafe.importexport.model.ExportData
import studio.solsanor.onesafe.importexport.model.ExportItem
import studio.solsanor.onesafe.importexport.usecase.ArchiveZipUseCase
import studio.solsanor.onesafe.proto.OSExportProto

@RunWith(RobolectricTestRunner::class)
class BackupExportEngineImplTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * DataStore is replaced by one held in memory. updateData applies the transform to the current
     * value and stores the result, so the salt saved at 250 can be read back without any file.
     */
    private val store = DatastoreEngine(
        object : DataStore<ProtoData> {
            override val data = MutableStateFlow(ProtoData.getDefaultInstance())
            override suspend fun updateData(transform: suspend (t: ProtoData) -> ProtoData): ProtoData =
                transform(data.value).also { data.value = it }
        },
    )
    private val cryptoEngine = ChachaPolyJCECryptoEngine(SecureIVProvider())
    /**
     * With Dispatchers.Unconfined, the derivation starts on the thread that calls it, which here
     * is the one runBlocking holds.
     */
    private val hashEngine = PBKDF2JceHashEngine(Dispatchers.Unconfined, 1000)
    /**
     * The repository shares the cipher, the hash engine and the store with the test, so a key the
     * test derives later with hashEngine is made the same way as the repository's own.
     */
    private val repository = AndroidImportExportCryptoRepository(cryptoEngine, hashEngine, SaltProvider(), store)

    @Test
    fun archiveOpensWithItsPasswordOnly() = runBlocking {
        val password = "archive password".toCharArray()
        // Passing a copy keeps the password array intact for the derivation at 274, whatever the
        // call does with the array it is given.
        val (masterKey, salt) = repository.createMasterKeyAndSalt(password.copyOf())
        // The key derived at 274 from the archive's salt only unwraps the item key if that salt is
        // the one masterKey was made with.
        store.editValue(salt, AndroidImportExportCryptoRepository.ARCHIVE_SALT_KEY)
        val itemId = UUID.randomUUID()
        val itemKey = RandomKeyProvider()()
        val item = ExportItem(
            itemId, cryptoEngine.encrypt("Bank".encodeToByteArray(), itemKey, null), null, true,
            Instant.EPOCH, 1.0, null, null, null, null, Instant.EPOCH,
        )
        // The item key is wrapped under the master key and paired with the item. The three other
        // lists are empty, so the archive should hold exactly one item and one key.
        val data = ExportData(mapOf(item to repository.createSafeItemKeyFromRaw(itemId, itemKey, masterKey)), listOf(), listOf(), listOf())
        val dataDir = folder.newFolder("data")
        val zipFile = File(folder.root, "archive.zip")

        // Each flow is collected to its end by last(), which keeps only its final emission. The
        // assertion at 264 then requires both to finish with Success, first writing into dataDir
        // and then zipping that folder.
        val written = BackupExportEngineImpl(Dispatchers.Unconfined, DateTimeFormatter.ISO_INSTANT, repository, BackupInfoProvider("test-1.0", 1))
            .createExportArchiveContent(dataDir, data, OSArchiveKind.Backup).last()
        val zipped = ArchiveZipUseCase(Dispatchers.Unconfined)(dataDir, zipFile.outputStream()).last()
        assertTrue(written is LBFlowResult.Success && zipped is LBFlowResult.Success)

        // A missing entry gives getEntry null, and getInputStream then throws, so the test fails
        // there rather than at the assertions.
        val (metadata, archive) = ZipFile(zipFile).use { zip ->
            OSExportProto.ArchiveMetadata.parseFrom(zip.getInputStream(zip.getEntry(BackupExportEngineImpl.METADATA_FILE))) to
                OSExportProto.Archive.parseFrom(zip.getInputStream(zip.getEntry(BackupExportEngineImpl.ARCHIVE_FILE)))
        }
        assertEquals(1, metadata.itemsCount)
        assertEquals(OSExportProto.ArchiveMetadata.ArchiveKind.BACKUP, metadata.archiveKind)
        // single() throws unless the archive holds exactly one key.
        assertEquals(itemId.toString(), archive.keysList.single().id)

        // The key is rebuilt only from the password and the salt stored in the archive, not taken
        // from masterKey, so this only passes if the archive carries everything a receiver needs.
        val key = hashEngine.deriveKey(password, archive.salt.toByteArray())
        val rawItemKey = decrypt(archive.keysList.single().value, key)
        assertEquals("Bank", decrypt(archive.itemsList.single().encName, rawItemKey).decodeToString())

        val wrongKey = hashEngine.deriveKey("another password".toCharArray(), archive.salt.toByteArray())
        // Under a key from another password, the Poly1305 tag check fails, and doFinal throws
        // AEADBadTagException. If decryption succeeded, exceptionOrNull would be null and the
        // assertion would fail.
        assertTrue(runCatching { decrypt(archive.keysList.single().value, wrongKey) }.exceptionOrNull() is AEADBadTagException)
    }

    /** Decrypts nonce + cipher text + tag as the receiving app does. */
    private fun decrypt(data: ByteString, key: ByteArray): ByteArray {
        val bytes = data.toByteArray()
        return Cipher.getInstance("ChaCha20-Poly1305").run {
            // The first 12 bytes are the nonce; the rest is the cipher text followed by its
            // 16-byte tag. For "Bank" the input is 12 + 4 + 16 = 32 bytes; doFinal reads 20 bytes
            // from offset 12, checks the tag and returns the 4 plain bytes.
            init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "ChaCha20"), IvParameterSpec(bytes, 0, 12))
            doFinal(bytes, 12, bytes.size - 12)
        }
    }
}
