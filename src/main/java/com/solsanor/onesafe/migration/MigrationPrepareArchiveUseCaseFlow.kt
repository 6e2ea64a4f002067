/*
 * Builds an encrypted backup archive from legacy migration data and writes it as a zip to
 * outputStream. It first resets the scratch directories and sets up a crypto repository keyed by a
 * random password. It then gives new UUIDs to the legacy items and categories and lets mapItems
 * and mapCategories fill shared collections. Those collections go into ExportData for the export
 * engine, and the result is zipped. The first failure is emitted and ends the run; otherwise the
 * password and item errors are emitted as Success.
 */
package com.solsanor.onesafe.migration

import android.content.Context
import android.util.TypedValue
import com.solsanor.lbcore.model.LBFlowResult
import studio.solsanor.onesafe.cryptography.AndroidImportExportCryptoRepository
import studio.solsanor.onesafe.cryptography.PBKDF2JceHashEngine
import studio.solsanor.onesafe.cryptography.RandomKeyProvider
import studio.solsanor.onesafe.cryptography.SaltProvider
import studio.solsanor.onesafe.domain.common.BackupInfoProvider
import studio.solsanor.onesafe.domain.model.importexport.OSArchiveKind
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemField
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemKey
import studio.solsanor.onesafe.importexport.BackupExportEngineImpl
import studio.solsanor.onesafe.importexport.model.ExportData
import studio.solsanor.onesafe.importexport.model.ExportItem
import studio.solsanor.onesafe.importexport.usecase.ArchiveZipUseCase
import studio.solsanor.onesafe.randomize
import java.io.File
import java.io.OutputStream
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.last

internal class MigrationPrepareArchiveUseCaseFlow(
    private val migrationCacheDir: File,
    private val context: Context,
    private val useCase: MigrationPrepareArchiveUseCase,
    private val migrationItemData: MigrationItemData,
    private val outputStream: OutputStream,
) {
    @Suppress("ComplexMethod")
    suspend operator fun invoke(collector: FlowCollector<LBFlowResult<MigrationResult>>) {
        // Each scratch directory is wiped and recreated so files from an earlier run are not mixed
        // into this archive.
        val workingDir = File(migrationCacheDir, "data")
        workingDir.deleteRecursively()
        workingDir.mkdirs()

        val iconsDir = File(migrationCacheDir, "icons")
        iconsDir.deleteRecursively()
        iconsDir.mkdirs()

        val filesDir = File(migrationCacheDir, "files")
        filesDir.deleteRecursively()
        filesDir.mkdirs()

        // The target icon edge is 90 dp converted to pixels for this display and truncated; at a
        // density of 2.0 that gives 180 px for both width and height.
        val iconSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            90f,
            context.resources.displayMetrics,
        )
            .toInt()
        val resizeIconUseCase =
            MigrationResizeIconUseCase(
                width = iconSize,
                height = iconSize,
                tmpDir = migrationCacheDir,
            )

        // Init backup engine
        val saltProvider = SaltProvider()
        val randomKeyProvider = RandomKeyProvider()
        val importExportSecurityRepository = AndroidImportExportCryptoRepository(
            cryptoEngine = useCase.cryptoEngine,
            hashEngine = PBKDF2JceHashEngine(
                mainDispatcher = Dispatchers.Main,
                iterationCount = 120000,
            ),
            saltProvider = saltProvider,
            inMemoryDataStore = InMemoryDataStore,
        )

        // create temporary password
        val masterPassword = CharArray(32).randomize()
        // A copy is handed over, so the array later returned in MigrationResult is a different
        // instance from the one the repository receives.
        val backupKeyResult =
            importExportSecurityRepository.createMasterKeyAndSalt(masterPassword.copyOf())
        // The second value of the returned pair goes into the shared InMemoryDataStore under a
        // fixed key; the repository was given this same store.
        InMemoryDataStore.editValue(backupKeyResult.second, "b282a019-4337-45a3-8bf6-da657ad39a6c")

        // Map item and category ids
        val itemsIdMap = migrationItemData.items.associate { it.itemId to UUID.randomUUID() }
        val categoriesIdMap =
            migrationItemData.categories.associate { it.categoryId to UUID.randomUUID() }

        val backupEngine = BackupExportEngineImpl(
            ioDispatcher = Dispatchers.IO,
            dateTimeFormatter = DateTimeFormatter.ISO_INSTANT,
            importExportSecurityRepository = importExportSecurityRepository,
            backupInfoProvider = BackupInfoProvider("com.solsanor.onesafe-4.5.6", 234),
        )

        // These collections start empty, are handed to both mapItems and mapCategories, and are
        // then wrapped together in ExportData.
        val itemsDataIdMap = mutableMapOf<ExportItem, SafeItemKey>()
        val currentItemSyncIds = mutableListOf<SafeItemField>()
        val itemFileIds = mutableListOf<File>()
        val currentCategorySyncIds = mutableListOf<File>()

        // Migrate items data, collecting the errors met on the way
        val errors = useCase.mapItems(
            migrationItemData.items,
            itemsIdMap,
            randomKeyProvider,
            importExportSecurityRepository,
            iconsDir,
            itemFileIds,
            filesDir,
            currentCategorySyncIds,
            itemsDataIdMap,
            categoriesIdMap,
            currentItemSyncIds,
            resizeIconUseCase,
            useCase.migrationMapFieldUseCase,
            context,
            backupKeyResult.first,
        )

        // Migrate categories data
        useCase.mapCategories(
            migrationItemData.categories,
            itemsDataIdMap,
            categoriesIdMap,
            randomKeyProvider,
            importExportSecurityRepository,
            iconsDir,
            itemFileIds,
            context,
            resizeIconUseCase,
            backupKeyResult.first,
        )

        val exportData = ExportData(
            itemsDataIdMap,
            currentItemSyncIds,
            itemFileIds,
            currentCategorySyncIds,
        )

        // last() waits for the export flow to complete and keeps only its final emission, so
        // intermediate values are dropped.
        val exportResult = backupEngine.createExportArchiveContent(
            dataDirectory = workingDir,
            exportData = exportData,
            archiveKind = OSArchiveKind.Backup,
        )
            .last()
        // On failure the throwable is forwarded and the method returns before anything is zipped.
        if (exportResult is LBFlowResult.Failure) {
            collector.emit(LBFlowResult.Failure(exportResult.throwable))
            return
        }
        val zipUseCase = ArchiveZipUseCase(Dispatchers.IO)
        // Zips the data directory that the export engine wrote into outputStream.
        val zipResult = zipUseCase(dataDir = workingDir, outputStream = outputStream).last()
        if (zipResult is LBFlowResult.Failure) {
            collector.emit(LBFlowResult.Failure(zipResult.throwable))
            return
        }
        // The generated password goes back to the caller together with the errors returned by
        // mapItems; the archive was built with a key created from this password.
        val result = MigrationResult(
            password = masterPassword,
            errors = errors,
        )
        collector.emit(LBFlowResult.Success(result))
    }
}
