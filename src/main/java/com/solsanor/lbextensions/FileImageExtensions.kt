/*
 * Image file helpers: an image file is decoded (sub-sampled when it is much larger than needed),
 * centre-cropped to the aspect ratio of the wanted size, scaled down to that size (never up) and
 * written losslessly to another file: as lossless WebP from Android 11 on, as PNG before, where
 * the platform has no lossless WebP encoder.
 */
package com.solsanor.lbextensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.File
import java.io.IOException

/**
 * Writes this image, cropped and scaled down to width x height, into dst as lossless WebP.
 */
@RequiresApi(Build.VERSION_CODES.R)
@Throws(IOException::class)
fun File.downscaleAndCrop(dst: File, width: Int, height: Int) {
    writeCropped(dst, width, height, Bitmap.CompressFormat.WEBP_LOSSLESS)
}

/**
 * Writes this image, cropped and scaled down to width x height, into dst as PNG.
 */
@Throws(IOException::class)
fun File.downscaleAndCropPreR(dst: File, width: Int, height: Int) {
    writeCropped(dst, width, height, Bitmap.CompressFormat.PNG)
}

private fun File.writeCropped(dst: File, width: Int, height: Int, format: Bitmap.CompressFormat) {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    var sampleSize = 1
    while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) sampleSize *= 2
    val source = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        ?: throw IOException("Cannot decode image $path")

    // Largest centred part of the source with the aspect ratio of width x height
    val cropWidth: Int
    val cropHeight: Int
    if (source.width.toLong() * height > source.height.toLong() * width) {
        cropHeight = source.height
        cropWidth = (source.height.toLong() * width / height).toInt().coerceAtLeast(1)
    } else {
        cropWidth = source.width
        cropHeight = (source.width.toLong() * height / width).toInt().coerceAtLeast(1)
    }
    val cropped = Bitmap.createBitmap(source, (source.width - cropWidth) / 2, (source.height - cropHeight) / 2, cropWidth, cropHeight)
    val result = if (cropWidth > width) Bitmap.createScaledBitmap(cropped, width, height, true) else cropped

    dst.parentFile?.mkdirs()
    dst.outputStream().use { result.compress(format, 100, it) }
}
