/*
 * How a number field is grouped for display ('#' is a digit) and shown while hidden ('•' hides a
 * digit), for the values it fits: card numbers by their first digits and length.
 */
package studio.solsanor.onesafe.domain.model.safeitem

class FieldMask(
    /** First digits of the values the mask fits. */
    private val prefix: Regex,
    /** Mask the value is formatted with. */
    val formattingMask: String,
    /** Mask the value is shown with while hidden. */
    val securedDisplayingMask: String,
) {
    private val digitCount = formattingMask.count { it == '#' }

    private fun matches(digits: String): Boolean = digits.length == digitCount && prefix.matchesAt(digits, 0)

    companion object {
        /** Masks of card numbers: American Express, Diners Club, then the usual 16 digits. */
        val creditCardMasks: List<FieldMask> = listOf(
            FieldMask(Regex("3[47]"), "#### ###### #####", "•••• •••••• #####"),
            FieldMask(Regex("3[068]"), "#### ###### ####", "•••• •••••• ####"),
            FieldMask(Regex("\\d"), "#### #### #### ####", "•••• •••• •••• ####"),
        )

        /**
         * The first of masks that fits the digits of value, null when none does.
         */
        fun getMatchingMask(masks: List<FieldMask>, value: String?): FieldMask? {
            val digits = value?.filter { it.isDigit() } ?: return null
            return masks.firstOrNull { it.matches(digits) }
        }
    }
}
