/*
 * Prepares a handoff to the package "studio.solsanor.onesafe". hasNewOneSafe accepts it only if it
 * requests the migration permission and passes hasSigningCertificateCompat with the decoded Base64
 * bytes. buildUri exposes a local file as a FileProvider URI, which getNewOneSafeMigrationIntent
 * wraps in an intent aimed at that package.
 */
package com.solsanor.onesafe.migration

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import java.io.File

object MigrationUtils {

    fun hasNewOneSafe(context: Context): Boolean {
        val packageManager = context.packageManager

        // Verify the package actually exists and is installed.
        val packageInfo = packageManager.getPackageInfoCompat("studio.solsanor.onesafe", PackageManager.GET_PERMISSIONS)
        // Comparing with true makes a missing package or a null permission list yield false.
        return if (packageInfo?.requestedPermissions?.contains("com.solsanor.onesafe.permission.MIGRATION") == true
        ) {
            // The package must also be signed with the expected certificate.
            packageManager.hasSigningCertificateCompat(
                "studio.solsanor.onesafe",
                Base64.decode(
                    "9+cGhraT0zlgnSXfM+phs024Ps9L6MF0vzFhbu+sziQ=",
                    Base64.NO_WRAP,
                ),
            )
        } else {
            false
        }
    }

    fun getNewOneSafeMigrationIntent(migrationFile: Uri): Intent {
        // setPackage limits delivery to that one app, and the grant flags let it read and write
        // the URI.
        return Intent("studio.solsanor.onesafe.MIGRATION", migrationFile)
            .setPackage("studio.solsanor.onesafe")
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
    }

    fun buildUri(context: Context, migrationFile: File): Uri {
        // Creates an empty file only if none exists, so existing contents are kept.
        migrationFile.createNewFile()
        return FileProvider.getUriForFile(
            context,
            "com.solsanor.onesafe.migrationprovider",
            migrationFile,
        )
    }
}
