/*
 * Drives the migration screen: when it is constructed it reads how many items of each
 * MigrationDataType exist and builds one switch per non-empty category, and migrate packs the
 * checked types into an archive in the cache directory and hands it to a receiving app. UI state
 * and dialog state live in two MutableStateFlows that the screen observes, and switch callbacks
 * and dialogs write back into them. The archive flow sets the screen to Loading and returns it to
 * Idle, then opens either a done dialog or an error dialog. The archive password goes to
 * MigrationIPCServerService before the receiving activity is started.
 */
package com.solsanor.onesafe.migration

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solsanor.lbcore.model.LBFlowResult
import com.solsanor.onesafe.R
import com.solsanor.onesafe.dropbox.DbxManager
import com.solsanor.onesafe.persistence.PersistenceManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.commonui.dialog.DialogState
import studio.solsanor.onesafe.commonui.dialog.ErrorDialogState
import studio.solsanor.onesafe.commonui.settings.SwitchSettingAction
import studio.solsanor.onesafe.randomize
import studio.solsanor.onesafe.toByteArray
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream

class MigrationViewModel : ViewModel() {
    private val migrationDataUseCase = MigrationDataUseCase()
    /**
     * Assigned in init because it is built from a MigrationMapFieldUseCase that needs the config
     * PersistenceManager.
     */
    private val migrationPrepareArchiveUseCase: MigrationPrepareArchiveUseCase

    /**
     * Item count per type, read once in init; the switch list is built from this snapshot and is
     * not refreshed afterwards.
     */
    val migrationData: Map<MigrationDataType, Int>

    internal val _uiState: MutableStateFlow<MigrationUiState>
    val uiState: StateFlow<MigrationUiState>

    /**
     * Internal so that dialogs such as MigrationErrorDialog can clear it on dismiss by writing
     * null.
     */
    internal val _dialogState: MutableStateFlow<DialogState?>
    val dialogState: StateFlow<DialogState?>
        get() = _dialogState.asStateFlow()

    /**
     * Order matters: migrationData must be assigned before getInitialUiState runs, because that
     * method reads it.
     */
    init {
        val migrationMapFieldUseCase = MigrationMapFieldUseCase(
            persistenceManager = PersistenceManager.getConfigInstance(),
        )
        migrationPrepareArchiveUseCase = MigrationPrepareArchiveUseCase(migrationMapFieldUseCase)

        migrationData = migrationDataUseCase.migrableDataStatus()
        _uiState = MutableStateFlow(getInitialUiState())
        uiState = _uiState.asStateFlow()
        _dialogState = MutableStateFlow(null)
    }

    /**
     * Builds the switch map and the partial-data flags from migrationData, where a missing key
     * counts as zero. A category with zero items gets no switch at all.
     */
    private fun getInitialUiState(): MigrationUiState {
        val standardDataCount = migrationData[MigrationDataType.StandardData] ?: 0
        val fileCount = migrationData[MigrationDataType.File] ?: 0
        val fileTooLargeCount = migrationData[MigrationDataType.FileTooLarge] ?: 0
        val fileTooLargeWithFieldCount = migrationData[MigrationDataType.FileTooLargeWithField] ?: 0
        val emptyCategoryCount = migrationData[MigrationDataType.EmptyCategory] ?: 0

        // Denominator for the relative labels; for example, 2 normal files, 1 too large and 1 too
        // large with a field give 4.
        val partialFilesCount = fileTooLargeCount + fileTooLargeWithFieldCount + fileCount
        // Shown only when some too-large files carry a field; the plural form is chosen by that
        // count, and the format takes that count and the file total, for example 1 of 4.
        val partialCountLabel: LbcTextSpec? = if (fileTooLargeWithFieldCount > 0) {
            LbcTextSpec.PluralsResource(
                R.plurals.migration_common_partialItemRelativeCount,
                fileTooLargeWithFieldCount,
                fileTooLargeWithFieldCount,
                partialFilesCount,
            )
        } else {
            null
        }

        // Keyed by type so toggleMigrationType can find and replace a switch; because absent types
        // have no entry, migrate can never see them as checked.
        val currentActions: MutableMap<MigrationDataType, SwitchSettingAction> = mutableMapOf()

        if (standardDataCount > 0) {
            val descriptionSpec = LbcTextSpec.StringResource(R.string.migration_configurationCard_passwordAndData)
            val actionSpec = LbcTextSpec.PluralsResource(
                R.plurals.migration_common_itemCount,
                standardDataCount,
                standardDataCount,
            )
            // Standard data starts checked only when no other category with a non-zero count has a
            // migrability other than None.
            val checked = migrationData.none { item ->
                item.value != 0 && item.key != MigrationDataType.StandardData && item.key.migrability != Migrability.None
            }
            currentActions[MigrationDataType.StandardData] = SwitchSettingAction(
                label = descriptionSpec,
                isChecked = checked,
                description = actionSpec,
                onClick = {
                    toggleMigrationType(MigrationDataType.StandardData)
                },
            )
        }

        // The files switch also appears when only too-large files exist, and it is stored under
        // File for all three file types.
        if (fileCount > 0 || fileTooLargeCount > 0 || fileTooLargeWithFieldCount > 0) {
            // With both normal and too-large files the label is relative: 3 files and 2 too large
            // give the count 3 out of 5. With only normal files it is a plain count, and with only
            // too-large files there is no description.
            val actionSpec: LbcTextSpec? =
                if (fileCount > 0 && (fileTooLargeCount + fileTooLargeWithFieldCount) > 0) {
                    LbcTextSpec.PluralsResource(
                        R.plurals.migration_common_itemCountRelative,
                        fileCount,
                        fileCount,
                        partialFilesCount,
                    )
                } else if (fileCount > 0) {
                    LbcTextSpec.PluralsResource(
                        R.plurals.migration_common_itemCount,
                        fileCount,
                        fileCount,
                    )
                } else {
                    null
                }
            val descriptionSpec = LbcTextSpec.StringResource(R.string.migration_configurationCard_files)
            // Starts checked only when there is neither standard data nor an empty category, so a
            // store that holds only files begins with this switch on.
            val checked = standardDataCount == 0 && emptyCategoryCount == 0
            currentActions[MigrationDataType.File] = SwitchSettingAction(
                label = descriptionSpec,
                isChecked = checked,
                description = actionSpec,
                onClick = {
                    if (fileCount + fileTooLargeWithFieldCount > 0) {
                        // When every file is FileTooLarge, taps do nothing, so the switch keeps
                        // its initial state.
                        toggleMigrationType(MigrationDataType.File)
                    }
                },
            )
        }

        if (emptyCategoryCount > 0) {
            val descriptionSpec = LbcTextSpec.StringResource(R.string.migration_configurationCard_emptyCategories)
            val actionSpec = LbcTextSpec.PluralsResource(
                R.plurals.migration_common_itemCount,
                emptyCategoryCount,
                emptyCategoryCount,
            )
            // Too-large file counts are not considered here, only standard data and normal files.
            val checked = standardDataCount == 0 && fileCount == 0
            currentActions[MigrationDataType.EmptyCategory] = SwitchSettingAction(
                label = descriptionSpec,
                isChecked = checked,
                description = actionSpec,
                onClick = {
                    toggleMigrationType(MigrationDataType.EmptyCategory)
                },
            )
        }

        // Any key in the map counts, even one with a count of zero, so a single type that is not
        // fully migrable marks the whole migration as Partial.
        val migrationDataState = if (migrationData.any { it.key.migrability != Migrability.Full }) {
            MigrationUiState.MigrationDataState.Partial
        } else {
            MigrationUiState.MigrationDataState.Full
        }

        return MigrationUiState(
            screenState = MigrationUiState.ScreenState.Idle,
            actions = currentActions,
            migrationDataState = migrationDataState,
            partialItemText = partialCountLabel,
        )
    }

    /**
     * Reads the linked state of the shared DbxManager instance on each call; the view model keeps
     * no copy of it.
     */
    fun isSynchroEnabled(): Boolean {
        return DbxManager.getInstance().isLinked()
    }

    /**
     * Reads the checked switches from the current uiState once, so toggles made after the call do
     * not change a migration already started. The archive flow runs in viewModelScope and is
     * cancelled when the view model is cleared.
     */
    fun migrate(context: Context) {
        // Both paths have fixed names under cacheDir, so each call reuses them, and opening the
        // FileOutputStream below truncates any earlier archive.
        val archiveFile = File(context.cacheDir, "migration")
        val fileCacheDir = File(context.cacheDir, "migration_cache")
        fileCacheDir.mkdirs()

        val trueActions = uiState.value.actions.filter { it.value.isChecked }
        // Checking File also adds FileTooLargeWithField, which has no switch of its own, while
        // FileTooLarge is never added: checked {StandardData, File} becomes {StandardData, File,
        // FileTooLargeWithField}.
        val allTypeToMigrate = if (MigrationDataType.File in trueActions.keys) {
            val type = trueActions.keys + listOf(MigrationDataType.FileTooLargeWithField)
            type
        } else {
            trueActions.keys
        }

        val data = migrationDataUseCase.getData(allTypeToMigrate)
        // Closed in onCompletion, which runs whether the flow ends normally, fails or is
        // cancelled.
        val fos = FileOutputStream(archiveFile)
        migrationPrepareArchiveUseCase.invoke(
            outputStream = fos,
            migrationCacheDir = fileCacheDir,
            context = context,
            migrationItemData = data,
        )
            .onEach { result ->
                when (result) {
                    is LBFlowResult.Loading -> {
                        _uiState.value = uiState.value.copy(
                            screenState = MigrationUiState.ScreenState.Loading,
                        )
                    }
                    is LBFlowResult.Success -> {
                        // Only the per-file cache is deleted; the archive file stays in cacheDir
                        // so the receiver can read it through the uri.
                        fileCacheDir.deleteRecursively()
                        val uri = MigrationUtils.buildUri(
                            context = context,
                            migrationFile = archiveFile,
                        )
                        // Nested finally blocks overwrite both the byte copy and the original
                        // password with randomize, even if launching the service throws.
                        val password = result.successData.password
                        try {
                            val passwordBytes = password.toByteArray()
                            try {
                                // Runs before the receiving activity is started; the byte array is
                                // overwritten as soon as this call returns.
                                MigrationIPCServerService.launch(context, passwordBytes)
                            } finally {
                                passwordBytes.randomize()
                            }
                        } finally {
                            password.randomize()
                        }
                        val intent: Intent = MigrationUtils.getNewOneSafeMigrationIntent(uri)
                        val pm = context.packageManager
                        if (pm != null) {
                            // Null when no installed activity matches the intent, which leads to
                            // the wrong-package dialog.
                            val info = intent.resolveActivity(pm)
                            if (info != null) {
                                val packageName = info.packageName
                                // Only hand the archive to a receiver signed with the expected certificate
                                val signature: ByteArray = Base64.decode("9+cGhraT0zlgnSXfM+phs024Ps9L6MF0vzFhbu+sziQ=", Base64.NO_WRAP)

                                // Only when this check passes is the intent made explicit to the
                                // resolved component and started; otherwise no activity is
                                // launched.
                                if (pm.hasSigningCertificateCompat(pkg = packageName, signature = signature)) {
                                    intent.component = info
                                    context.startActivity(intent)
                                    _uiState.value = uiState.value.copy(
                                        screenState = MigrationUiState.ScreenState.Idle,
                                    )
                                    // The success result can still carry per-item errors, and they
                                    // are passed to the done dialog.
                                    setDialogMigrationDone(result.successData.errors)
                                } else {
                                    // Each failure branch shows an error dialog and returns the
                                    // screen to Idle without starting the receiver; the archive
                                    // file remains in cacheDir.
                                    Timber.e("Cannot verify migration intent receiver signature")
                                    _dialogState.value = errorDialog(
                                        title = LbcTextSpec.Raw("Wrong signature"),
                                        message = LbcTextSpec.StringResource(R.string.migration_permission_error_unverifiedCaller),
                                    )
                                    _uiState.value = uiState.value.copy(
                                        screenState = MigrationUiState.ScreenState.Idle,
                                    )
                                }
                            } else {
                                Timber.e("Cannot verify migration intent receiver package")
                                _dialogState.value = errorDialog(
                                    title = LbcTextSpec.Raw("Wrong package"),
                                    message = LbcTextSpec.StringResource(R.string.migration_permission_error_unverifiedCaller),
                                )
                                _uiState.value = uiState.value.copy(
                                    screenState = MigrationUiState.ScreenState.Idle,
                                )
                            }
                        } else {
                            Timber.e("Unable to get the package manager")
                            _dialogState.value = errorDialog(
                                title = LbcTextSpec.Raw("Cannot get package manager"),
                                message = LbcTextSpec.StringResource(R.string.migration_permission_error_unknown),
                            )
                            _uiState.value = uiState.value.copy(
                                screenState = MigrationUiState.ScreenState.Idle,
                            )
                        }
                    }
                    is LBFlowResult.Failure -> {
                        Timber.e(result.throwable, result.toString())
                        // The dialog gets the throwable, no extra actions, and a dismiss lambda
                        // that clears the dialog flow.
                        _dialogState.value = ErrorDialogState(
                            result.throwable,
                            emptyList(),
                        ) {
                            _dialogState.value = null
                        }
                        _uiState.value = uiState.value.copy(screenState = MigrationUiState.ScreenState.Idle)
                    }
                }
            }
            .onStart {
                // Loading is set before the first emission, so the screen shows progress even
                // before the use case reports Loading itself.
                _uiState.value = uiState.value.copy(
                    screenState = MigrationUiState.ScreenState.Loading,
                )
            }
            .onCompletion { fos.close() }
            .launchIn(viewModelScope)
    }

    /**
     * The dialog keeps a reference to this view model so that its dismiss can reset _dialogState.
     */
    private fun errorDialog(title: LbcTextSpec, message: LbcTextSpec): MigrationErrorDialog {
        return MigrationErrorDialog(
            title = title,
            message = message,
            viewModel = this,
        )
    }

    /**
     * Replaces any dialog shown at the time with the done dialog, which also holds this view
     * model.
     */
    private fun setDialogMigrationDone(errors: List<Exception>) {
        _dialogState.value = MigrationDoneDialogState(
            errors = errors,
            viewModel = this,
        )
    }

    /**
     * SwitchSettingAction is replaced, not changed in place: a new one is built with the flag
     * flipped and an onClick bound to the same type, then a copied map is published.
     */
    internal fun toggleMigrationType(type: MigrationDataType) {
        val toggledAction = uiState.value.actions.toMutableMap()
        val action = toggledAction[type]

        // Types without a switch, such as FileTooLarge, are ignored.
        if (action == null) return

        toggledAction[type] = SwitchSettingAction(
            label = action.label,
            isChecked = !action.isChecked,
            description = action.description,
            onClick = {
                toggleMigrationType(type)
            },
        )
        _uiState.value = uiState.value.copy(
            actions = toggledAction,
        )
    }
}
