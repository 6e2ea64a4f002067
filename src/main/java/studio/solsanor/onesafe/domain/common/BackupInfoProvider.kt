/*
 * Which app version writes an archive, recorded in the archive's metadata.
 */
package studio.solsanor.onesafe.domain.common

class BackupInfoProvider(
    /** Name and version of the writing app. */
    val appVersionName: String,
    /** Version code of the writing app. */
    val appVersionCode: Int,
) {
    /** The platform text of the metadata, e.g. "com.solsanor.onesafe-4.5.6 (234)". */
    val fromPlatform: String
        get() = "$appVersionName ($appVersionCode)"
}
