/*
 * One safe item (or category, an item at the top) as it goes into an export archive, its name
 * encrypted with its own key.
 */
package studio.solsanor.onesafe.importexport.model

import java.time.Instant
import java.util.UUID

class ExportItem(
    /** Id of the item. */
    val id: UUID,
    /** Encrypted name. */
    val encName: ByteArray?,
    /** Id of the parent item (its category), null at the top. */
    val parentId: UUID?,
    /** Whether the item is a favourite. */
    val isFavorite: Boolean,
    /** Last change. */
    val updatedAt: Instant,
    /** Place among its siblings. */
    val position: Double,
    /** Id of its icon file, null without icon. */
    val iconId: UUID?,
    /** Encrypted colour, null without one. */
    val encColor: ByteArray?,
    /** When it was moved to the bin, null when it was not. */
    val deletedAt: Instant?,
    /** Parent before it was moved to the bin. */
    val deletedParentId: UUID?,
    /** Creation. */
    val createdAt: Instant,
)
