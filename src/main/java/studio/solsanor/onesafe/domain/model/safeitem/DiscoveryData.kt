/*
 * Serializable like DiscoverPrefillData with the same label maps, but its list holds DiscoveryItem
 * entries.
 */
package studio.solsanor.onesafe.domain.model.safeitem

import kotlinx.serialization.Serializable

@Serializable
data class DiscoveryData(
    val labels: Map<String, Map<String, String>>,
    val data: List<DiscoveryItem>,
)
