/*
 * File name helpers.
 */
package studio.solsanor.onesafe.domain.utils

object FileHelper {
    private val invalidChars = Regex("[\\\\/:*?\"<>|\\x00-\\x1F]")

    /**
     * name with the characters file systems refuse replaced by '_', ending with ".extension"
     * (added when missing and extension is not empty).
     */
    fun getValidFileName(name: String, extension: String): String {
        val valid = name.replace(invalidChars, "_").trim().ifEmpty { "_" }
        return if (extension.isEmpty() || valid.endsWith(".$extension", ignoreCase = true)) valid else "$valid.$extension"
    }
}
