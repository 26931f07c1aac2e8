package com.telrenix.photoeditor.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

/**
 * Path for the output file in parentDir: the source's name with the given extension. Null when the
 * folder can't be made.
 */
fun createOutputPath(context: Context, parentDir: String, uri: Uri, extension: String): String? {
    val folder = File(parentDir)
    if (!folder.exists() && !folder.mkdirs()) return null
    val name = (uri.lastPathSegment ?: "image").substringAfterLast('/').substringBeforeLast('.')
    return File(folder, "$name.$extension").path
}

/**
 * Decodes uri scaled down to fit maxWidth x maxHeight, keeping its aspect ratio; a smaller image
 * keeps its size. Null when the uri holds no image.
 */
fun decodeSampledBitmap(context: Context, uri: Uri, maxWidth: Float, maxHeight: Float, config: Bitmap.Config): Bitmap? {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    if (options.outWidth <= 0 || options.outHeight <= 0) return null
    val scale = minOf(1f, maxWidth / options.outWidth, maxHeight / options.outHeight)
    val width = Math.round(options.outWidth * scale).coerceAtLeast(1)
    val height = Math.round(options.outHeight * scale).coerceAtLeast(1)
    // Sampling by powers of two first keeps the decoded bitmap small for large sources.
    var sample = 1
    while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
    options.inJustDecodeBounds = false
    options.inSampleSize = sample
    options.inPreferredConfig = config
    val decoded = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        ?: return null
    return if (decoded.width == width && decoded.height == height) decoded
    else Bitmap.createScaledBitmap(decoded, width, height, true)
}
