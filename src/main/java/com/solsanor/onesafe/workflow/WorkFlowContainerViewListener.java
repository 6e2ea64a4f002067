/*
 * Callback a WorkFlowContainerView fires when next is pressed after its last step.
 */
package com.solsanor.onesafe.workflow;

public interface WorkFlowContainerViewListener {
	public void workFlowDidFinishedWithNextClicked(WorkFlowContainerView workflowContainerView);
}
