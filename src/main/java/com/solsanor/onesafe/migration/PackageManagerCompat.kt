/*
 * PackageManager calls that changed with the Android versions, in one form for all of them.
 */
package com.solsanor.onesafe.migration

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

/**
 * The package information of pkg with the given GET_ flags, null when it is not installed.
 */
fun PackageManager.getPackageInfoCompat(pkg: String, flags: Int): PackageInfo? = try {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(pkg, flags)
    }
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/**
 * Whether pkg is signed with the certificate whose SHA-256 digest is signature.
 */
@SuppressLint("PackageManagerGetSignatures")
fun PackageManager.hasSigningCertificateCompat(pkg: String, signature: ByteArray): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return hasSigningCertificate(pkg, signature, PackageManager.CERT_INPUT_SHA256)
    }
    @Suppress("DEPRECATION")
    val signatures = getPackageInfoCompat(pkg, PackageManager.GET_SIGNATURES)?.signatures ?: return false
    return signatures.any { MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()), signature) }
}
