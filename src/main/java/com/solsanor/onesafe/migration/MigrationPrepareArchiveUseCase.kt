/*
 * Turns legacy categories and items into encrypted export records for a migration archive. invoke
 * returns a flow that first emits a loading state and then runs MigrationPrepareArchiveUseCaseFlow
 * on the IO dispatcher. That flow object receives this use case, so it can call mapCategories and
 * mapItems. Those methods fill collections owned by the caller: itemsWithKey maps each ExportItem
 * to its wrapped key, icons and files gather encrypted temporary files, and fields gathers
 * encrypted field rows. Each entity gets a fresh random key that encrypts all of its content and
 * is itself wrapped with the master key.
 */
package com.solsanor.onesafe.migration

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.solsanor.lbcore.model.LBFlowResult
import com.solsanor.onesafe.R
import com.solsanor.onesafe.crypto.CryptoException
import com.solsanor.onesafe.persistence.BaseEntity
import com.solsanor.onesafe.persistence.Category
import com.solsanor.onesafe.persistence.Item
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import studio.solsanor.onesafe.cryptography.AndroidImportExportCryptoRepository
import studio.solsanor.onesafe.cryptography.ChachaPolyJCECryptoEngine
import studio.solsanor.onesafe.cryptography.RandomKeyProvider
import studio.solsanor.onesafe.cryptography.SecureIVProvider
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemField
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemFieldKind
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemKey
import studio.solsanor.onesafe.domain.utils.FileHelper
import studio.solsanor.onesafe.importexport.model.ExportItem
import timber.log.Timber

class MigrationPrepareArchiveUseCase(
    internal val migrationMapFieldUseCase: MigrationMapFieldUseCase,
) {
    /**
     * One engine instance, built with a SecureIVProvider, serves every encrypt call in this class,
     * and it is internal so the flow object can use it too.
     */
    internal val cryptoEngine = ChachaPolyJCECryptoEngine(SecureIVProvider())

    /**
     * The flow is cold, so nothing runs until it is collected. onStart sits after flowOn, so the
     * loading emission runs in the collector's context before the IO work starts.
     */
    operator fun invoke(
        outputStream: OutputStream,
        migrationCacheDir: File,
        context: Context,
        migrationItemData: MigrationItemData,
    ): Flow<LBFlowResult<MigrationResult>> = flow {
        // Passing the FlowCollector lets the delegate emit progress and the final result into this
        // flow.
        MigrationPrepareArchiveUseCaseFlow(migrationCacheDir, context, this@MigrationPrepareArchiveUseCase, migrationItemData, outputStream)
            .invoke(this)
    }
        .flowOn(Dispatchers.IO)
        .onStart { MigrationPrepareArchiveUseCaseLoadingFlow().invoke(this) }

    /**
     * Category ids must all be present in mappedCategoryIds, because getValue throws for a missing
     * id and nothing here catches it. Every category produces exactly one entry in itemsWithKey.
     */
    internal suspend fun mapCategories(
        categories: List<Category>,
        itemsWithKey: MutableMap<ExportItem, SafeItemKey>,
        mappedCategoryIds: Map<String, UUID>,
        randomKeyProvider: RandomKeyProvider,
        cryptoRepo: AndroidImportExportCryptoRepository,
        tempIconDir: File,
        icons: MutableList<File>,
        context: Context,
        migrationResizeIconUseCase: MigrationResizeIconUseCase,
        masterKey: ByteArray,
    ) {
        categories.forEach { category ->
            val categoryId = mappedCategoryIds.getValue(category.categoryId)
            // The raw key encrypts the name and the icon, and the wrapped form built from it with
            // the master key is what gets stored against the record.
            val itemKey = randomKeyProvider.invoke()
            val safeItemKey = cryptoRepo.createSafeItemKeyFromRaw(categoryId, itemKey, masterKey)
            // A category without a custom icon falls back to a bundled asset, which may still give
            // a null icon id if the asset cannot be read.
            val iconId = if (category.hasCustomIcon()) {
                exportIcon(category, tempIconDir, itemKey, icons, migrationResizeIconUseCase)
            } else {
                exportAssetIcon(category, tempIconDir, context, itemKey, icons, migrationResizeIconUseCase)
            }

            // Categories have no parent, are never favourites, and a null order becomes 1.0.
            itemsWithKey[
                ExportItem(
                    categoryId,
                    cryptoEngine.encrypt(category.name.encodeToByteArray(), itemKey, null),
                    null,
                    false,
                    category.modifiedDate.toInstant(),
                    category.order?.toDouble() ?: 1.0,
                    iconId,
                    null,
                    null,
                    null,
                    category.createDate.toInstant(),
                ),
            ] = safeItemKey
        }
    }

    /**
     * Returns errors that did not stop the loop. A CryptoException skips just that item, a failed
     * attachment is reported but the item is still exported, and any other exception (for example
     * an item id missing from mappedItemIds) escapes and aborts the whole loop.
     */
    internal suspend fun mapItems(
        items: List<Item>,
        mappedItemIds: Map<String, UUID>,
        itemKeyProvider: RandomKeyProvider,
        cryptoRepo: AndroidImportExportCryptoRepository,
        tempIconDir: File,
        icons: MutableList<File>,
        tempFileDir: File,
        files: MutableList<File>,
        itemsWithKey: MutableMap<ExportItem, SafeItemKey>,
        mappedCategoryIds: Map<String, UUID>,
        fields: MutableList<SafeItemField>,
        migrationResizeIconUseCase: MigrationResizeIconUseCase,
        migrationMapFieldUseCase: MigrationMapFieldUseCase,
        context: Context,
        masterKey: ByteArray,
    ): List<Exception> {
        val errors = mutableListOf<Exception>()

        items.forEach { item ->
            try {
                val itemId = mappedItemIds.getValue(item.itemId)
                val itemKey = itemKeyProvider.invoke()
                val safeItemKey = cryptoRepo.createSafeItemKeyFromRaw(itemId, itemKey, masterKey)
                val iconId = exportIcon(item, tempIconDir, itemKey, icons, migrationResizeIconUseCase)
                val exportedFileIds = exportFile(item, tempFileDir, itemKey, files)
                // One IOException is added per item, however many of its attachments failed.
                if (exportedFileIds.contains(null)) errors.add(IOException("Attachment not migrated for item ${item.itemId}"))
                // Null when no attachment succeeded, so no file fields are created.
                val fileId = exportedFileIds.filterNotNull().takeIf { it.isNotEmpty() }

                // Null and empty names both fall back to the localized no-name string.
                val itemName = item.itemName?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.common_noName)
                // The category is looked up with [] rather than getValue, so an unmapped category
                // gives a null parent instead of throwing.
                val iOSExportItem = ExportItem(
                    itemId,
                    cryptoEngine.encrypt(itemName.encodeToByteArray(), itemKey, null),
                    mappedCategoryIds[item.category.categoryId],
                    item.favorite ?: false,
                    item.modifiedDate.toInstant(),
                    item.order.toDouble(),
                    iconId,
                    null,
                    null,
                    null,
                    item.createDate.toInstant(),
                )

                val itemFields = getFields(itemId, item, itemKey, migrationMapFieldUseCase)
                // File fields are placed after the highest field position; for example, if the
                // last field sits at 3.0, the first file field goes to 4.0, and with no fields
                // they start at 1.0.
                fileId?.let {
                    fields.addAll(
                        getFileFields(
                            safeItemId = itemId,
                            legacyItem = item,
                            itemKey = itemKey,
                            filesId = it,
                            startPosition = itemFields.maxOfOrNull { field -> field.position } ?: 0.0,
                        ),
                    )
                }

                // The record and its fields are added only after every encryption for this item
                // has succeeded, so a CryptoException leaves no partial rows.
                itemsWithKey[iOSExportItem] = safeItemKey
                fields.addAll(itemFields)
            } catch (e: CryptoException) {
                errors.add(e)
                Timber.e(e)
            }
        }

        return errors
    }

    private fun exportAssetIcon(
        legacyCategory: Category,
        tempIconDir: File,
        context: Context,
        itemKey: ByteArray,
        icons: MutableList<File>,
        migrationResizeIconUseCase: MigrationResizeIconUseCase,
    ): UUID? {
        // The legacy path is rewritten into the asset folder layout; for example, the default
        // "CategoryIcons/folder.png" becomes "Image/CategoryIcons/folder.png".
        val iconPath = (legacyCategory.icon ?: "CategoryIcons/folder.png")
            .replace("CategoryIcons/", "Image/CategoryIcons/")
        val iconStream = try {
            context.assets.open(iconPath)
        } catch (e: FileNotFoundException) {
            Timber.e(e)
            // A missing asset is logged and yields a null icon id rather than failing the
            // category.
            null
        }
        val iconData = iconStream?.use { it.readBytes() }
        return iconData?.takeIf { it.isNotEmpty() }?.let { iconBytes ->
            val icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.size)!!
            val iconResize = migrationResizeIconUseCase(icon)
            // The random UUID names the temporary file and is also returned as the icon id, which
            // is how the record points to its icon.
            val iconId = UUID.randomUUID()

            val iconTemp = File(tempIconDir, iconId.toString())
            // The resized bitmap is written as JPEG at quality 100 straight into the encrypting
            // stream, and use closes that stream before the file is listed.
            cryptoEngine.getEncryptStream(iconTemp, itemKey, null).use {
                iconResize.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            icons.add(iconTemp)
            iconId
        }
    }

    private fun exportIcon(
        entity: BaseEntity,
        tempIconDir: File,
        itemKey: ByteArray,
        icons: MutableList<File>,
        migrationResizeIconUseCase: MigrationResizeIconUseCase,
    ): UUID? {
        // Gives null when the entity has no image bitmap. Otherwise it follows the same resize,
        // encrypt and register steps as the asset path.
        return entity.image?.bitmap?.let { icon ->
            val iconResize = migrationResizeIconUseCase(icon)
            val iconId = UUID.randomUUID()

            val iconTemp = File(tempIconDir, iconId.toString())
            cryptoEngine.getEncryptStream(iconTemp, itemKey, null).use {
                iconResize.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            icons.add(iconTemp)
            iconId
        }
    }

    /**
     * Returns one entry per attachment under the size limit: a UUID when it was encrypted, null
     * when it failed. Oversized attachments get no entry at all, and non-Item entities give an
     * empty list.
     */
    private fun exportFile(
        entity: BaseEntity,
        tempFileDir: File,
        itemKey: ByteArray,
        files: MutableList<File>,
    ): List<UUID?> {
        try {
            val item = entity as? Item ?: return listOf()
            val fileIds = mutableListOf<UUID?>()
            listOfNotNull(item.loadAttachment1(), item.loadAttachment2())
                .forEach { attachment ->
                    if (checkMaxSize(attachment.inputFile!!)) {
                        val fileId: UUID = UUID.randomUUID()
                        val fileTemp = File(tempFileDir, fileId.toString())
                        // The attachment is first marshalled in plain form under a tmp subfolder,
                        // then copied through the encrypting stream into fileTemp. The finally
                        // deletes the plain copy on success and on failure.
                        val tmpFile = File(tempFileDir, "tmp/$fileId")
                        try {
                            tmpFile.parentFile?.mkdirs()
                            FileOutputStream(tmpFile).use {
                                attachment.mode = 8
                                attachment.setOutputStream(it)
                                attachment.marshal()
                            }
                            cryptoEngine.getEncryptStream(fileTemp, itemKey, null).use { encryptStream ->
                                FileInputStream(tmpFile).use { inputStream ->
                                    inputStream.copyTo(encryptStream)
                                }
                            }
                            files.add(fileTemp)
                            fileIds.add(fileId)
                        } catch (e: Exception) {
                            Timber.e(e)
                            fileIds.add(null)
                        } finally {
                            tmpFile.delete()
                        }
                    }
                }
            // Any exception outside the per-attachment try, such as a null inputFile, discards the
            // ids collected so far and returns an empty list.
            return fileIds
        } catch (e: Exception) {
            Timber.e(e)
        }
        return listOf()
    }

    // Attachments of 50 MiB or more are not migrated
    private fun checkMaxSize(file: File): Boolean {
        // File.length() returns 0 for a file that does not exist, so such a file passes this
        // check.
        return file.length() < 52428800L
    }

    private suspend fun getFields(
        safeItemId: UUID,
        legacyItem: Item,
        key: ByteArray,
        migrationMapFieldUseCase: MigrationMapFieldUseCase,
    ): List<SafeItemField> {
        // Starting at Float.MAX_VALUE lets the first qualifying candidate always win. Because the
        // flag is set while iterating, more than one field can end up flagged: with candidate
        // positions 5 and then 2, both are marked.
        var itemIdentifierCandidatePosition = Float.MAX_VALUE
        val fields = mutableListOf<SafeItemField>()
        legacyItem.fieldValues
            .filter { !it.stringContent.isNullOrEmpty() }
            .forEach { fieldValue ->
                val field = migrationMapFieldUseCase(fieldValue, legacyItem) ?: return@forEach

                // A field is flagged as identifier when it has a value and precedes every previous candidate
                val isMain = itemIdentifierCandidatePosition > field.position &&
                    field.isItemIdentifierCandidate &&
                    !field.value.isNullOrEmpty()
                if (isMain) {
                    itemIdentifierCandidatePosition = field.position
                }

                // Name, value and masks are encrypted only when present, while the kind id is
                // always encrypted. A missing modified date falls back to the current time.
                fields.add(
                    SafeItemField(
                        UUID.randomUUID(),
                        field.translatedName?.let { cryptoEngine.encrypt(it.encodeToByteArray(), key, null) },
                        field.position.toDouble(),
                        safeItemId,
                        null,
                        field.value?.let { cryptoEngine.encrypt(it.encodeToByteArray(), key, null) },
                        false,
                        cryptoEngine.encrypt(field.kind.id.encodeToByteArray(), key, null),
                        fieldValue.modifiedDate?.toInstant() ?: Instant.now(),
                        isMain,
                        field.formattingMask?.let { cryptoEngine.encrypt(it.encodeToByteArray(), key, null) },
                        field.secureDisplayMask?.let { cryptoEngine.encrypt(it.encodeToByteArray(), key, null) },
                        field.isSecured,
                    ),
                )
            }

        return fields
    }

    private suspend fun getFileFields(
        safeItemId: UUID,
        legacyItem: Item,
        itemKey: ByteArray,
        filesId: List<UUID>,
        startPosition: Double,
    ): List<SafeItemField> {
        // Scan and image documents become photo fields and video documents become video fields;
        // every other type becomes a file field.
        val fieldKind =
            when (legacyItem.documentType) {
                Item.DocumentType.ScanImage, Item.DocumentType.ScanDoubleImage, Item.DocumentType.Image -> SafeItemFieldKind.Photo
                Item.DocumentType.Video -> SafeItemFieldKind.Video
                else -> SafeItemFieldKind.File
            }
        // substringAfterLast returns the whole string when it has no dot, so a file name of "scan"
        // gives the extension "scan". A null file name gives an empty extension.
        val extension = legacyItem.fileName?.substringAfterLast('.') ?: ""

        return filesId.mapIndexed { i, fileId ->
            val value = "$fileId|$extension".encodeToByteArray()
            // With one file, the name comes from the item name, then the file name, then the id.
            // With several files, each name gets an index suffix; for example, item name
            // "Passport.pdf" with extension pdf gives "Passport_0.pdf" and "Passport_1.pdf".
            val finalFileName = FileHelper.getValidFileName(
                when (filesId.size <= 1) {
                    true -> legacyItem.itemName?.takeUnless { it.isBlank() } ?: legacyItem.fileName?.takeUnless { it.isBlank() } ?: fileId.toString()
                    false -> "${legacyItem.itemName?.substringBeforeLast('.')?.takeUnless { it.isBlank() } ?: legacyItem.fileName?.substringBeforeLast('.')?.takeUnless { it.isBlank() } ?: fileId}_$i.$extension"
                },
                extension,
            )
            // The position is truncated through toLong; for example, a start of 2.5 with i = 0
            // gives 3.5, which becomes 3.0. File fields are never the identifier, and the last
            // flag, which getFields fills from isSecured, is always true here.
            SafeItemField(
                UUID.randomUUID(),
                cryptoEngine.encrypt(finalFileName.encodeToByteArray(), itemKey, null),
                (i + startPosition + 1).toLong().toDouble(),
                safeItemId,
                null,
                cryptoEngine.encrypt(value, itemKey, null),
                false,
                cryptoEngine.encrypt(fieldKind.id.encodeToByteArray(), itemKey, null),
                legacyItem.modifiedDate.toInstant(),
                false,
                null,
                null,
                true,
            )
        }
    }

    companion object {
        private const val ITEM_ICON_SIZE_DP = 90f
    }
}
