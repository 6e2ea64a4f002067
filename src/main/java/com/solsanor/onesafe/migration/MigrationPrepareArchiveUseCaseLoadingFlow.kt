/*
 * Emits a single LBFlowResult.Loading value into the given collector and does nothing else.
 */
package com.solsanor.onesafe.migration

import com.solsanor.lbcore.model.LBFlowResult
import kotlinx.coroutines.flow.FlowCollector

internal class MigrationPrepareArchiveUseCaseLoadingFlow(
) {
    suspend operator fun invoke(collector: FlowCollector<LBFlowResult<MigrationResult>>) {
        collector.emit(LBFlowResult.Loading())
    }
}
