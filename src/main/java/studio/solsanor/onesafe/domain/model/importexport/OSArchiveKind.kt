/*
 * What an archive is for: a backup of the whole safe.
 */
package studio.solsanor.onesafe.domain.model.importexport

enum class OSArchiveKind {
    Backup,
}
