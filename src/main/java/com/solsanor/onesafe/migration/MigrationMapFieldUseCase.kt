/*
 * Converts one legacy field, together with its owning legacy item, into a MigrationFieldData for
 * the new model, or null when the field has no equivalent. The field's template entry, loaded
 * through the persistence manager, decides the legacy FieldType. A single when block maps that
 * type to a SafeItemFieldKind plus lock, protection and mask settings. Display names are memoized
 * in a per-instance cache, so one instance can be reused across many fields.
 */
package com.solsanor.onesafe.migration

import com.solsanor.onesafe.crypto.CryptoException
import com.solsanor.onesafe.persistence.FieldType
import com.solsanor.onesafe.persistence.FieldValue
import com.solsanor.onesafe.persistence.Item
import com.solsanor.onesafe.persistence.PersistenceManager
import com.solsanor.onesafe.utils.AppUtils
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import studio.solsanor.onesafe.domain.model.safeitem.FieldMask
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemFieldKind
import studio.solsanor.onesafe.importexport.nullIfEmpty

class MigrationMapFieldUseCase(
    private val persistenceManager: PersistenceManager,
) {
    /**
     * One map holds two kinds of keys: bare legacy field names for translated labels, and template
     * name joined with field name for template field names. getOrPut recomputes entries whose
     * stored value is null, so template fields that are not found are looked up again on every
     * call.
     */
    private val cache: MutableMap<String, String?> = mutableMapOf()

    /**
     * Accepts ISO local date-time text with an optional zone or offset, so both
     * 2020-05-01T10:15:30 and 2020-05-01T10:15:30+02:00 parse. Parsing into LocalDateTime drops
     * the zone part.
     */
    private val dateTimeFormatter =
        DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .optionalStart()
            .appendZoneOrOffsetId()
            .optionalEnd()
            .toFormatter()

    @Throws(CryptoException::class)
    operator fun invoke(
        legacyField: FieldValue,
        legacyItem: Item,
    ): MigrationFieldData? {
        val fieldName = cache.getOrPut(legacyField.fieldName) {
            AppUtils.getTranslatedString(legacyField.fieldName)
        }
        // The key includes the template name because loadItemField resolves the field within a
        // given template.
        val categoryField = legacyItem.templateItemName + legacyField.fieldName
        val itemFieldName = cache.getOrPut(categoryField) {
            persistenceManager.loadItemField(legacyItem.templateItemName, legacyField.fieldName)?.fieldName
        }
        val templateField = persistenceManager.loadItemField(legacyItem.templateItemName, legacyField.fieldName)
        val fieldType = FieldType.valueOf(templateField)
        var newValue: String? = nullIfEmpty(legacyField.stringContent)
        var newType: SafeItemFieldKind? = null
        var numberFormattingMask: String? = null
        var numberDisplayingMask: String? = null
        var isLocked = false
        var isSecured = false

        when (fieldType) {
            FieldType.SimpleText,
            FieldType.String,
            -> {
                newType = SafeItemFieldKind.Text
            }
            FieldType.NumericID -> {
                isSecured = true
                // The comparison ignores case, and a null template field name falls to Text. Only
                // a card number gets masks, picked from the card masks by the raw legacy content.
                // When no mask matches, both masks stay null but the field is still typed and
                // locked.
                if (itemFieldName?.lowercase() == "ccnumber") {
                    newType = SafeItemFieldKind.CreditCardNumber
                    val matchingMask = FieldMask.getMatchingMask(FieldMask.creditCardMasks, legacyField.stringContent)
                    numberFormattingMask = matchingMask?.formattingMask
                    numberDisplayingMask = matchingMask?.securedDisplayingMask
                    isLocked = true
                } else {
                    newType = SafeItemFieldKind.Text
                }
            }
            FieldType.AlphaNumericID -> {
                isSecured = true
                newType = if (itemFieldName?.lowercase() == "iban") {
                    SafeItemFieldKind.Iban
                } else {
                    SafeItemFieldKind.Text
                }
            }
            FieldType.UserName -> {
                isSecured = true
                newType = SafeItemFieldKind.Text
            }
            FieldType.NumericPassword -> {
                newType = SafeItemFieldKind.Number
                isLocked = true
            }
            FieldType.Password -> {
                newType = SafeItemFieldKind.Password
                isLocked = true
            }
            FieldType.Email -> {
                isSecured = true
                newType = SafeItemFieldKind.Email
            }
            FieldType.Url,
            FieldType.URL,
            ->
                newType = SafeItemFieldKind.Url
            FieldType.PhoneNumber -> {
                newType = SafeItemFieldKind.Phone
            }
            FieldType.LongString -> {
                newType = SafeItemFieldKind.Note
            }
            FieldType.Time -> {
                try {
                    // Normalizes the value to LocalDateTime.toString form, so 2020-05-01T10:15:30Z
                    // becomes 2020-05-01T10:15:30. Any parse failure, including a null value,
                    // keeps the original text and types the field as Text instead of dropping it.
                    // Date and MonthYear below follow the same rule.
                    newValue = LocalDateTime.parse(newValue, dateTimeFormatter).toString()
                    newType = SafeItemFieldKind.Hour
                } catch (e: Exception) {
                    newType = SafeItemFieldKind.Text
                }
            }
            FieldType.Date -> {
                try {
                    newValue = LocalDateTime.parse(newValue, dateTimeFormatter).toString()
                    newType = SafeItemFieldKind.Date
                } catch (e: Exception) {
                    newType = SafeItemFieldKind.Text
                }
            }
            FieldType.MonthYear -> {
                try {
                    newValue = LocalDateTime.parse(newValue, dateTimeFormatter).toString()
                    newType = SafeItemFieldKind.YearMonth
                } catch (e: Exception) {
                    newType = SafeItemFieldKind.Text
                }
            }
            // These leave newType null, so the method returns null and no field is produced.
            FieldType.ImageButton,
            null,
            -> Unit
        }
        val type = newType
        return if (type != null) {
            // isSecured is passed as isProtected, and a template field without an order is placed
            // at 0.
            MigrationFieldData(
                content = newValue,
                fieldName = fieldName,
                kind = type,
                isLocked = isLocked,
                isProtected = isSecured,
                customFormatMask = numberFormattingMask,
                displayingMask = numberDisplayingMask,
                inItemOrder = templateField.order ?: 0f,
            )
        } else {
            null
        }
    }
}
