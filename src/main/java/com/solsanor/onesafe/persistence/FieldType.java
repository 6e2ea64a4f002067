package com.solsanor.onesafe.persistence;

/**
 * FieldType
 *
 *
 */
public enum FieldType {

    Date,
    Email,
    ImageButton,
    LongString,
    String, // misc
    AlphaNumericID, // ID
    NumericID, // ID
    NumericPassword, // Password
    Password, // Password
    PhoneNumber, // PhoneNumber
    MonthYear,
    Time,
    Url,
    URL,
    UserName,
    SimpleText;

    /**
     * Process the field descriptor for the item: spaces are trimmed and removed,
     * and the result is mapped to the FieldType of the same name.
     *
     * @param itemField
     * @return the FieldType, or null if itemField is null
     */
    public static FieldType valueOf(ItemField itemField) {

        String fieldType = (itemField != null) ? itemField.getFieldType().trim()
                .replaceAll(" ", "") : null;

        if (fieldType != null) {
            fieldType = fieldType.trim().replaceAll(" ", "");
            return FieldType.valueOf(fieldType);
        } else
            return null;
    }

}
