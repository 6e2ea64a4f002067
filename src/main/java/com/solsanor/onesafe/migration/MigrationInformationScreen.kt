/*
 * Shows the information page users see before a data migration starts. A route composable reads
 * the migration counts and sync state from MigrationViewModel and passes them to a stateless
 * screen composable. That screen lists optional warnings in a card and wires Continue to the
 * migration navigation and the back action to navigateBack. One scroll state is shared between the
 * scrolling column and the top app bar's elevation.
 */
package com.solsanor.onesafe.migration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.solsanor.onesafe.R
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.OSCard
import studio.solsanor.onesafe.atom.OSRegularSpacer
import studio.solsanor.onesafe.atom.OSScreen
import studio.solsanor.onesafe.atom.button.OSFilledButton
import studio.solsanor.onesafe.atom.text.OSText
import studio.solsanor.onesafe.commonui.action.topAppBarOptionNavBack
import studio.solsanor.onesafe.molecule.ElevatedTopAppBar
import studio.solsanor.onesafe.molecule.OSTopImageBox
import studio.solsanor.onesafe.ui.extensions.topAppBarElevation
import studio.solsanor.onesafe.ui.res.OSDimens
import studio.solsanor.onesafe.ui.theme.OSPreviewBackgroundTheme
import studio.solsanor.onesafe.utils.OsDefaultPreview
import studio.solsanor.onesafe.commonui.R as commonR

/**
 * Shares its name with the composable below, which Kotlin allows because one is a property and the
 * other is a function.
 */
const val MigrationInformationRoute: String = "migration_info"

/**
 * Reads migrationData and isSynchroEnabled from the view model on each recomposition and maps
 * navigateMigration to the Continue button.
 */
@Composable
fun MigrationInformationRoute(
    navigateBack: () -> Unit,
    navigateMigration: () -> Unit,
    viewModel: MigrationViewModel,
) {
    MigrationInformationScreen(
        navigateBack = navigateBack,
        migrationData = viewModel.migrationData,
        onContinueClick = navigateMigration,
        synchroEnabled = viewModel.isSynchroEnabled(),
    )
}

/**
 * migrationData is keyed by data type with item counts as values, and a missing key means that
 * warning is not shown.
 */
@Composable
fun MigrationInformationScreen(
    navigateBack: () -> Unit,
    migrationData: Map<MigrationDataType, Int>,
    onContinueClick: () -> Unit,
    synchroEnabled: Boolean,
) {
    OSScreen(
        testTag = "migration_screen",
        modifier = Modifier
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Bottom))
            .fillMaxSize(),
    ) {
        // This state is remembered once and used both to scroll the column and to compute the top
        // app bar elevation, so both stay in step.
        val scrollState = rememberScrollState()
        // The top padding equals the app bar item height so the first content starts below the bar
        // drawn after this column.
        Column(
            modifier = Modifier
                .padding(top = OSDimens.ItemTopBar.height)
                .padding(horizontal = OSDimens.SystemSpacing.regular)
                .verticalScroll(scrollState)
                .testTag("AboutScreenList"),
            verticalArrangement = Arrangement.spacedBy(OSDimens.SystemSpacing.large),
            horizontalAlignment = Alignment.Start,
        ) {
            OSTopImageBox(
                drawableResId = commonR.drawable.character_hello,
            ) {
                MigrationInformationWarningCard(migrationData, synchroEnabled)()
            }

            // Overrides the column's Start alignment so Continue sits at the trailing edge.
            OSFilledButton(
                label = LbcTextSpec.StringResource(R.string.migration_common_continue),
                onClick = onContinueClick,
                modifier = Modifier.align(Alignment.End),
            )

            OSRegularSpacer()
        }
        // The back action is the only app bar action, and its elevation comes from the shared
        // scrollState.
        ElevatedTopAppBar(
            title = LbcTextSpec.StringResource(R.string.migration_title),
            actions = listOf(topAppBarOptionNavBack(navigateBack)),
            topAppBarElevation = scrollState.topAppBarElevation,
        )
    }
}

/**
 * With an empty map and sync disabled, the preview shows only the main message and no warnings.
 */
@OsDefaultPreview
@Composable
private fun MigrationInformationScreenPreview() {
    OSPreviewBackgroundTheme {
        MigrationInformationScreen(
            navigateBack = {},
            migrationData = mapOf(),
            onContinueClick = {},
            synchroEnabled = false,
        )
    }
}
