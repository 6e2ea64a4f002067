/*
 * Draws the migration screen's cards for the current data state. With full data, one card shows
 * the main message, plus the sync warning when sync is enabled. That message names the action's
 * description when exactly one action exists. With more than one action, a second configuration
 * card lists the standard-data, file and empty-category actions in that order. With partial data,
 * a single card shows the configuration description, the standard-data action, the file switch and
 * the empty-category action. Actions missing from uiState.actions are skipped.
 */
package com.solsanor.onesafe.migration

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.solsanor.onesafe.R
import com.solsanor.onesafe.migration.MigrationUiState.MigrationDataState
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.OSCard
import studio.solsanor.onesafe.atom.OSRegularSpacer
import studio.solsanor.onesafe.atom.text.OSText
import studio.solsanor.onesafe.organism.card.OSCustomCard
import studio.solsanor.onesafe.ui.res.OSDimens
import studio.solsanor.onesafe.ui.theme.LocalColorPalette

/**
 * columnScope is the caller's column. It is needed for the spacer between the two cards of the
 * full state, because invoke itself has no column receiver.
 */
internal class MigrationScreenDataCards(
    private val uiState: MigrationUiState,
    private val synchroEnabled: Boolean,
    private val columnScope: ColumnScope,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (uiState.migrationDataState) {
            MigrationDataState.Full -> {
                // With one action, the message names it using the description of the first and
                // only entry, which must be non-null here.
                val mainTitle = if (uiState.actions.size == 1) {
                    LbcTextSpec.StringResource(
                        R.string.migration_mainCard_message_singleType,
                        uiState.actions.entries.first().value.description!!,
                    )
                } else {
                    LbcTextSpec.StringResource(R.string.migration_mainCard_message)
                }
                // takeIf on the card object only gates on synchroEnabled. warning is the sync
                // string when sync is enabled, else null, and then it is not drawn.
                val warning: LbcTextSpec? = takeIf { synchroEnabled }?.let {
                    LbcTextSpec.StringResource(R.string.migration_information_warningSync)
                }
                OSCard(
                    content = {
                        OSText(
                            text = mainTitle,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = OSDimens.SystemSpacing.regular)
                                .padding(horizontal = OSDimens.SystemSpacing.regular),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        warning?.also {
                            OSText(
                                text = warning,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = OSDimens.SystemSpacing.regular)
                                    .padding(horizontal = OSDimens.SystemSpacing.regular),
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        OSRegularSpacer()
                    },
                )
                // The configuration card appears only with two or more actions. With a single
                // action, its type is already named in the main message.
                if (uiState.actions.size > 1) {
                    columnScope.OSRegularSpacer()
                    // Actions are drawn in a fixed order (StandardData, File, EmptyCategory),
                    // whatever the map's order. Any other key in actions is not shown here.
                    OSCustomCard(
                        content = {
                            OSText(
                                text = LbcTextSpec.StringResource(R.string.migration_configurationCard_description),
                                modifier = Modifier
                                    .padding(horizontal = OSDimens.SystemSpacing.regular),
                                color = LocalColorPalette.current.neutral80,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            uiState.actions[MigrationDataType.StandardData]?.Composable()
                            uiState.actions[MigrationDataType.File]?.Composable()
                            uiState.actions[MigrationDataType.EmptyCategory]?.Composable()
                        },
                        header = {
                            OSText(text = LbcTextSpec.StringResource(R.string.migration_configurationCard_title))
                        },
                    )
                }
            }
            // Partial data always uses one card. The file entry comes from MigrationFileSwitch
            // rather than from actions, and neither the main message nor the sync warning is
            // shown.
            MigrationDataState.Partial ->
                OSCard(
                    content = {
                        OSText(
                            text = LbcTextSpec.StringResource(R.string.migration_configurationCard_description),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = OSDimens.SystemSpacing.regular)
                                .padding(horizontal = OSDimens.SystemSpacing.regular),
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                        uiState.actions[MigrationDataType.StandardData]?.Composable()
                        MigrationFileSwitch(uiState = uiState)
                        uiState.actions[MigrationDataType.EmptyCategory]?.Composable()
                    },
                )
        }
    }
}
