/*
 * Everything an export archive holds: the items with their wrapped keys, their fields, and the
 * encrypted icon and attachment files (each named by its id).
 */
package studio.solsanor.onesafe.importexport.model

import java.io.File
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemField
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemKey

class ExportData(
    /** Items and the key of each. */
    val items: Map<ExportItem, SafeItemKey>,
    /** Fields of the items. */
    val fields: List<SafeItemField>,
    /** Encrypted icon files. */
    val icons: List<File>,
    /** Encrypted attachment files. */
    val files: List<File>,
)
