/*
 * Content of the information screen's card: the main migration message, then each warning that
 * applies (files too large, unknown errors, Dropbox sync) in bold under it.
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
import studio.solsanor.compose.core.LbcTextSpec
import studio.solsanor.onesafe.atom.OSRegularSpacer
import studio.solsanor.onesafe.atom.text.OSText
import studio.solsanor.onesafe.ui.res.OSDimens

internal class MigrationInformationWarningCardContent(
    private val largeFileText: LbcTextSpec?,
    private val unknownErrorText: LbcTextSpec?,
    private val syncText: LbcTextSpec?,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        OSText(
            text = LbcTextSpec.StringResource(R.string.migration_mainCard_message),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = OSDimens.SystemSpacing.regular)
                .padding(horizontal = OSDimens.SystemSpacing.regular),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Each warning is drawn only when there is one, in this order.
        listOfNotNull(largeFileText, unknownErrorText, syncText).forEach {
            OSText(
                text = it,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = OSDimens.SystemSpacing.regular)
                    .padding(horizontal = OSDimens.SystemSpacing.regular),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
            )
        }
        // Keeps space between the last text and the card's bottom edge.
        columnScope.OSRegularSpacer()
    }
}
