/*
 * One field of a safe item, its texts encrypted with the item's key.
 */
package studio.solsanor.onesafe.domain.model.safeitem

import java.time.Instant
import java.util.UUID

class SafeItemField(
    /** Id of the field. */
    val id: UUID,
    /** Encrypted name of the field. */
    val encName: ByteArray?,
    /** Place of the field among the item's fields. */
    val position: Double,
    /** Id of the item. */
    val itemId: UUID,
    /** Encrypted placeholder shown when the value is empty. */
    val encPlaceholder: ByteArray?,
    /** Encrypted value. */
    val encValue: ByteArray?,
    /** Whether values are suggested while typing. */
    val showPrediction: Boolean,
    /** Encrypted kind id (a SafeItemFieldKind id). */
    val encKind: ByteArray?,
    /** Last change. */
    val updatedAt: Instant,
    /** Whether the field's value identifies the item in lists. */
    val isItemIdentifier: Boolean,
    /** Encrypted mask the value is formatted with. */
    val formattingMask: ByteArray?,
    /** Encrypted mask the value is shown with while hidden. */
    val secureDisplayMask: ByteArray?,
    /** Whether the value is hidden until shown. */
    val isSecured: Boolean,
)
