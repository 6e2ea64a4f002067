/*
 * The key of one safe item, wrapped (encrypted) with the master key.
 */
package studio.solsanor.onesafe.domain.model.safeitem

import java.util.UUID

class SafeItemKey(
    /** Id of the item the key belongs to. */
    val id: UUID,
    /** The item key encrypted with the master key. */
    val encValue: ByteArray,
)
