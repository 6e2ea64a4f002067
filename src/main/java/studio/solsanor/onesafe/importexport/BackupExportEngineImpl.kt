/*
 * Writes the content of an export archive into a folder: the metadata (writer, date, item count,
 * kind) and the archive proper (salt, items, fields, wrapped keys) as protocol buffer files, and
 * the encrypted icons and attachments in their own folders. Dates are written with the given
 * formatter. The folder is then zipped into the archive file.
 */
package studio.solsanor.onesafe.importexport

import com.google.protobuf.ByteString
import com.solsanor.lbcore.model.LBFlowResult
import java.io.File
import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import studio.solsanor.onesafe.cryptography.AndroidImportExportCryptoRepository
import studio.solsanor.onesafe.domain.common.BackupInfoProvider
import studio.solsanor.onesafe.domain.model.importexport.OSArchiveKind
import studio.solsanor.onesafe.importexport.model.ExportData
import studio.solsanor.onesafe.proto.OSExportProto

class BackupExportEngineImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val dateTimeFormatter: DateTimeFormatter,
    private val importExportSecurityRepository: AndroidImportExportCryptoRepository,
    private val backupInfoProvider: BackupInfoProvider,
) {
    /**
     * Writes exportData into dataDirectory: emits Loading, then Success or the Failure that
     * stopped it.
     */
    fun createExportArchiveContent(
        dataDirectory: File,
        exportData: ExportData,
        archiveKind: OSArchiveKind,
    ): Flow<LBFlowResult<Unit>> = flow<LBFlowResult<Unit>> {
        emit(LBFlowResult.Loading())
        val salt = importExportSecurityRepository.getArchiveSalt() ?: error("No salt for the archive")
        dataDirectory.mkdirs()

        File(dataDirectory, METADATA_FILE).writeBytes(
            OSExportProto.ArchiveMetadata.newBuilder()
                .setIsFromOneSafePlus(false)
                .setArchiveVersion(ARCHIVE_VERSION)
                .setFromPlatform(backupInfoProvider.fromPlatform)
                .setCreatedAt(dateTimeFormatter.format(Instant.now()))
                .setItemsCount(exportData.items.size)
                .setArchiveKind(
                    when (archiveKind) {
                        OSArchiveKind.Backup -> OSExportProto.ArchiveMetadata.ArchiveKind.BACKUP
                    },
                )
                .build()
                .toByteArray(),
        )

        val archive = OSExportProto.Archive.newBuilder().setSalt(ByteString.copyFrom(salt))
        exportData.items.forEach { (item, key) ->
            archive.addItems(
                OSExportProto.ArchiveSafeItem.newBuilder().apply {
                    id = item.id.toString()
                    item.encName?.let { encName = ByteString.copyFrom(it) }
                    item.encColor?.let { encColor = ByteString.copyFrom(it) }
                    item.iconId?.let { iconId = it.toString() }
                    item.parentId?.let { parentId = it.toString() }
                    item.deletedParentId?.let { deletedParentId = it.toString() }
                    isFavorite = item.isFavorite
                    createdAt = dateTimeFormatter.format(item.createdAt)
                    updatedAt = dateTimeFormatter.format(item.updatedAt)
                    item.deletedAt?.let { deletedAt = dateTimeFormatter.format(it) }
                    position = item.position
                },
            )
            archive.addKeys(
                OSExportProto.ArchiveSafeItemKey.newBuilder()
                    .setId(key.id.toString())
                    .setValue(ByteString.copyFrom(key.encValue)),
            )
        }
        exportData.fields.forEach { field ->
            archive.addFields(
                OSExportProto.ArchiveSafeItemField.newBuilder().apply {
                    id = field.id.toString()
                    field.encName?.let { encName = ByteString.copyFrom(it) }
                    position = field.position
                    itemId = field.itemId.toString()
                    field.encPlaceholder?.let { encPlaceholder = ByteString.copyFrom(it) }
                    field.encValue?.let { encValue = ByteString.copyFrom(it) }
                    field.encKind?.let { encKind = ByteString.copyFrom(it) }
                    showPrediction = field.showPrediction
                    createdAt = dateTimeFormatter.format(field.updatedAt)
                    updatedAt = dateTimeFormatter.format(field.updatedAt)
                    isItemIdentifier = field.isItemIdentifier
                    field.formattingMask?.let { formattingMask = ByteString.copyFrom(it) }
                    field.secureDisplayMask?.let { secureDisplayMask = ByteString.copyFrom(it) }
                    isSecured = field.isSecured
                },
            )
        }
        File(dataDirectory, ARCHIVE_FILE).writeBytes(archive.build().toByteArray())

        copyInto(exportData.icons, File(dataDirectory, ICONS_FOLDER))
        copyInto(exportData.files, File(dataDirectory, FILES_FOLDER))
        emit(LBFlowResult.Success(Unit))
    }
        .catch { emit(LBFlowResult.Failure(it)) }
        .flowOn(ioDispatcher)

    private fun copyInto(files: List<File>, folder: File) {
        folder.mkdirs()
        files.forEach { it.copyTo(File(folder, it.name), overwrite = true) }
    }

    companion object {
        /** Version of the archive format written. */
        const val ARCHIVE_VERSION: Int = 1

        /** Name of the metadata file (an ArchiveMetadata). */
        const val METADATA_FILE: String = "metadata"

        /** Name of the archive file (an Archive). */
        const val ARCHIVE_FILE: String = "archive"

        /** Folder of the encrypted icons, each named by its id. */
        const val ICONS_FOLDER: String = "icons"

        /** Folder of the encrypted attachments, each named by its id. */
        const val FILES_FOLDER: String = "files"
    }
}
