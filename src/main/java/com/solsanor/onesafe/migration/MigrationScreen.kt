/*
 * Compose UI for a data migration step that lets the user pick which data types to migrate and
 * then start the migration. MigrationRoute collects dialog and UI state from MigrationViewModel,
 * shows any pending alert dialog, calls finishMigration once the screen state becomes Exit, and
 * passes migrate clicks with the current Context to viewModel.migrate. MigrationScreen draws one
 * switch per entry in uiState.actions inside a scrolling column under a top bar, followed by
 * either a disabled loading button or the migrate button. File entries go through
 * MigrationFileSwitch, which can add partialItemText to the switch description.
 */
package com.solsanor.onesafe.migration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solsanor.onesafe.R
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.OSRegularSpacer
import studio.solsanor.onesafe.atom.OSScreen
import studio.solsanor.onesafe.atom.button.OSFilledButton
import studio.solsanor.onesafe.commonui.action.topAppBarOptionNavBack
import studio.solsanor.onesafe.commonui.dialog.DefaultAlertDialog
import studio.solsanor.onesafe.commonui.settings.SwitchSettingAction
import studio.solsanor.onesafe.model.OSActionState
import studio.solsanor.onesafe.molecule.ElevatedTopAppBar
import studio.solsanor.onesafe.molecule.OSTopImageBox
import studio.solsanor.onesafe.ui.extensions.topAppBarElevation
import studio.solsanor.onesafe.ui.res.OSDimens
import studio.solsanor.onesafe.ui.theme.OSPreviewBackgroundTheme
import studio.solsanor.onesafe.utils.OsDefaultPreview
import timber.log.Timber
import studio.solsanor.onesafe.commonui.R as commonUiR

@Composable
fun MigrationRoute(
    navigateBack: () -> Unit,
    finishMigration: () -> Unit,
    viewModel: MigrationViewModel,
) {
    // Keyed on Unit, so this runs once each time the route enters composition and only writes a
    // debug log.
    LaunchedEffect(Unit) {
        Timber.d("isSynchroEnabled = ${viewModel.isSynchroEnabled()}")
    }
    // A null dialog state draws nothing; a non-null one is drawn again on every recomposition for
    // as long as the flow keeps holding it.
    viewModel.dialogState.collectAsStateWithLifecycle().value?.DefaultAlertDialog()
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val screenState = uiState.screenState
    // Keyed on the screen state, so the block restarts only when that value changes; a state that
    // stays Exit calls finishMigration once rather than on every recomposition.
    LaunchedEffect(screenState) {
        if (uiState.screenState == MigrationUiState.ScreenState.Exit) {
            finishMigration()
        }
    }
    // The click lambda captures the composition's Context so the view model receives it at the
    // moment migrate is called.
    MigrationScreen(
        uiState = uiState,
        navigateBack = navigateBack,
        onMigrateClick = { viewModel.migrate(context) },
        synchroEnabled = viewModel.isSynchroEnabled(),
    )
}

@Composable
fun MigrationScreen(
    navigateBack: () -> Unit,
    uiState: MigrationUiState,
    onMigrateClick: () -> Unit,
    synchroEnabled: Boolean,
) {
    // Only the bottom system-bar inset is applied here; the column's top padding below keeps
    // content clear of the top bar.
    OSScreen(
        testTag = "migration_screen",
        modifier = Modifier
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Bottom))
            .fillMaxSize(),
    ) {
        val scrollState = rememberScrollState()
        // The column is padded by the top bar's height because ElevatedTopAppBar is declared after
        // it in the same OSScreen and sits above the start of the list.
        Column(
            modifier = Modifier
                .padding(top = OSDimens.ItemTopBar.height)
                .padding(horizontal = OSDimens.SystemSpacing.regular)
                .verticalScroll(scrollState)
                .testTag("AboutScreenList"),
            verticalArrangement = Arrangement.spacedBy(OSDimens.SystemSpacing.large),
            horizontalAlignment = Alignment.Start,
        ) {
            OSTopImageBox(drawableResId = commonUiR.drawable.character_hello) {
                MigrationScreenDataCards(uiState, synchroEnabled, this)()
            }

            // While loading, a plain disabled Material Button with a spinner replaces the filled
            // button, so a migration in progress cannot be started a second time.
            if (uiState.screenState == MigrationUiState.ScreenState.Loading) {
                Button(
                    onClick = {},
                    modifier = Modifier
                        .align(Alignment.End),
                    enabled = false,
                    content = {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .padding(end = OSDimens.SystemSpacing.regular),
                        )
                        Text(text = LbcTextSpec.StringResource(R.string.migration_dialog_migrateButton).string)
                    },
                )
            } else {
                OSFilledButton(
                    label = LbcTextSpec.StringResource(R.string.migration_dialog_migrateButton),
                    onClick = onMigrateClick,
                    state = if (uiState.screenState == MigrationUiState.ScreenState.Idle &&
                        uiState.actions.isNotEmpty() && uiState.actions.any { it.value.isChecked }
                    ) {
                        OSActionState.Enabled
                    } else {
                        OSActionState.Disabled
                    },
                    modifier = Modifier
                        .align(Alignment.End),
                )
            }

            OSRegularSpacer()
        }

        // The top bar's elevation is derived from the column's scroll state, so it changes as the
        // user scrolls the list.
        ElevatedTopAppBar(
            title = LbcTextSpec.StringResource(R.string.migration_title),
            actions = listOf(topAppBarOptionNavBack(navigateBack)),
            topAppBarElevation = scrollState.topAppBarElevation,
        )
    }
}

/**
 * Draws the File action, adding the list of partially migrated items to its description when one
 * is available.
 */
@Composable
internal fun MigrationFileSwitch(uiState: MigrationUiState) {
    // With partialItemText present, a new SwitchSettingAction is built that reuses the label,
    // checked state and callback but combines the two texts. For example, a description of "Files"
    // and a partial text of "item 1\nitem 2" become "Files\nitem 1\nitem 2", and a null
    // description leaves only the partial text.
    if (uiState.partialItemText != null) {
        // If the map has no File entry, nothing is drawn in either branch.
        uiState.actions[MigrationDataType.File]?.let {
            SwitchSettingAction(
                label = it.label,
                isChecked = it.isChecked,
                description = LbcTextSpec.Raw(
                    buildString {
                        it.description?.string?.let { desc ->
                            append(desc)
                            append('\n')
                        }
                        append(uiState.partialItemText.string)
                    },
                ),
                onClick = it.onClick,
            ).Composable()
        }
    } else {
        // Without a partial-item text, the File action is drawn unchanged.
        uiState.actions[MigrationDataType.File]?.Composable()
    }
}

/**
 * Preview with every MigrationDataType present and fully checked, so the migrate button shows as
 * enabled.
 */
@OsDefaultPreview
@Composable
private fun MigrationScreenFullPreview() {
    OSPreviewBackgroundTheme {
        MigrationScreen(
            navigateBack = {},
            uiState = MigrationUiState(
                actions = listOf(MigrationDataType.StandardData, MigrationDataType.File, MigrationDataType.EmptyCategory).associateWith {
                    // The switch callback is a no-op, so toggling in the preview calls no
                    // migration logic.
                    SwitchSettingAction(label = LbcTextSpec.Raw("Toggle item"), isChecked = true, description = null, onClick = {})
                },
                screenState = MigrationUiState.ScreenState.Idle,
                migrationDataState = MigrationUiState.MigrationDataState.Full,
                partialItemText = null,
            ),
            onMigrateClick = {},
            synchroEnabled = true,
        )
    }
}

/**
 * Preview with only the password and data action, using its string resource for the label.
 */
@OsDefaultPreview
@Composable
private fun MigrationScreenSinglePreview() {
    OSPreviewBackgroundTheme {
        MigrationScreen(
            navigateBack = {},
            uiState = MigrationUiState(
                actions = mapOf(
                    MigrationDataType.StandardData to SwitchSettingAction(
                        label = LbcTextSpec.StringResource(R.string.migration_configurationCard_passwordAndData),
                        isChecked = true,
                        description = LbcTextSpec.Raw("12 items"),
                        onClick = { },
                    ),
                ),
                screenState = MigrationUiState.ScreenState.Idle,
                migrationDataState = MigrationUiState.MigrationDataState.Full,
                partialItemText = null,
            ),
            onMigrateClick = {},
            synchroEnabled = false,
        )
    }
}

/**
 * Preview like the full one, but with a partial-item text so the File switch shows the extra item
 * lines under its description.
 */
@OsDefaultPreview
@Composable
private fun MigrationScreenPartialPreview() {
    OSPreviewBackgroundTheme {
        MigrationScreen(
            navigateBack = {},
            uiState = MigrationUiState(
                actions = listOf(MigrationDataType.StandardData, MigrationDataType.File, MigrationDataType.EmptyCategory).associateWith {
                    SwitchSettingAction(label = LbcTextSpec.Raw("Toggle item"), isChecked = true, description = null, onClick = {})
                },
                screenState = MigrationUiState.ScreenState.Idle,
                migrationDataState = MigrationUiState.MigrationDataState.Partial,
                partialItemText = LbcTextSpec.Raw("item 1\nitem 2\nitem 3\n…"),
            ),
            onMigrateClick = {},
            synchroEnabled = false,
        )
    }
}

/**
 * The route name is a top-level constant; Kotlin allows it to share the name MigrationRoute with
 * the composable function because one is a property and the other a function.
 */
const val MigrationRoute: String = "migration"
