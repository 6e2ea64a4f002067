/*
 * Text helpers of import and export.
 */
package studio.solsanor.onesafe.importexport

/**
 * value, or null when it is null or empty.
 */
fun nullIfEmpty(value: String?): String? = value?.takeIf { it.isNotEmpty() }
