/*
 * Normalises a bitmap into an icon of the configured size. It writes the bitmap to a PNG file in
 * tmpDir and, when needed, downscales and crops that file into a second file. The final file is
 * decoded back into a Bitmap and both temporary files are removed.
 */
package com.solsanor.onesafe.migration

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.solsanor.lbextensions.downscaleAndCrop
import com.solsanor.lbextensions.downscaleAndCropPreR
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MigrationResizeIconUseCase(
    private val width: Int,
    private val height: Int,
    private val tmpDir: File,
) {
    @Throws(IOException::class)
    private fun resize(srcFile: File): File {
        // The output name is fixed, so every call reuses the same file in tmpDir.
        val dstFile = File(tmpDir, TMP_IMPORT_ICON_RESIZE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            srcFile.downscaleAndCrop(
                dst = dstFile,
                width = width,
                height = height,
            )
        } else {
            srcFile.downscaleAndCropPreR(
                dst = dstFile,
                width = width,
                height = height,
            )
        }
        return dstFile
    }

    @Throws(IOException::class)
    operator fun invoke(srcBitmap: Bitmap): Bitmap {
        var tmpFile: File
        File(tmpDir, TMP_IMPORT_ICON).apply {
            parentFile?.mkdirs()
            createNewFile()
            FileOutputStream(this).use { fileOutputStream ->
                srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            }
            // Resizing happens when the bitmap is not square or exceeds the target. With a 180 px
            // target, a 200x100 image is cropped and resized, while a 64x64 image is kept as is
            // and never upscaled.
            tmpFile = if (srcBitmap.width != srcBitmap.height || srcBitmap.width > width || srcBitmap.height > height) {
                val res = resize(this)
                delete()
                res
            } else {
                this
            }
        }
        // The temporary file is deleted once decoded; if decodeFile returns null, the !! throws a
        // NullPointerException.
        return BitmapFactory.decodeFile(tmpFile.path).also {
            tmpFile.delete()
        }!!
    }

    companion object {
        private const val TMP_IMPORT_ICON = "tmp_import_icon"
        private const val TMP_IMPORT_ICON_RESIZE = "tmp_import_icon_resize"
    }
}
