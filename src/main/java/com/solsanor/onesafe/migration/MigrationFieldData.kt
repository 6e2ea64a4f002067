/*
 * One legacy field value mapped to the new app's field model, as MigrationMapFieldUseCase builds it
 * from the legacy names (content, fieldName, isLocked, ...) and the archive preparation reads it
 * under the new ones (value, translatedName, isSecured, ...).
 */
package com.solsanor.onesafe.migration

import studio.solsanor.onesafe.domain.model.safeitem.SafeItemFieldKind

class MigrationFieldData(
    content: String?,
    fieldName: String?,
    /** Kind of the new field. */
    val kind: SafeItemFieldKind,
    isLocked: Boolean,
    isProtected: Boolean,
    customFormatMask: String?,
    displayingMask: String?,
    inItemOrder: Float,
) {
    /** Value of the field, null when empty. */
    val value: String? = content

    /** Name of the field in the user's language. */
    val translatedName: String? = fieldName

    /** Whether the value is hidden until shown (passwords, PINs, card numbers). */
    val isSecured: Boolean = isLocked

    /** Whether the value can identify the item in lists (user names, e-mails, numbers). */
    val isItemIdentifierCandidate: Boolean = isProtected

    /** Mask the value is formatted with. */
    val formattingMask: String? = customFormatMask

    /** Mask the value is shown with while hidden. */
    val secureDisplayMask: String? = displayingMask

    /** Place of the field in its template. */
    val position: Float = inItemOrder
}
