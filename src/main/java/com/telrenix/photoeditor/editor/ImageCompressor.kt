/*
 * Makes a downscaled, recompressed copy of an image file in a Compress folder under the app's
 * cache. The settings are public fields read at each compress call, so set them before calling.
 */
package com.telrenix.photoeditor.editor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class ImageCompressor(private val context: Context) {
    var maxWidth = 720f
    var maxHeight = 720f
    var compressFormat = Bitmap.CompressFormat.JPEG
    private val bitmapConfig = Bitmap.Config.ARGB_8888
    var quality = 80
    /**
     * Uses the first external cache dir when the array has one and it is not null, and the
     * internal cache dir otherwise.
     */
    private val parentPath = ((if (ContextCompat.getExternalCacheDirs(context)
            .isEmpty()
    ) null else ContextCompat.getExternalCacheDirs(context)[0])
        ?: context.cacheDir).path + File.separator + "Compress"

    /**
     * Returns the input file when no output path is made, or when decoding returns null and
     * nothing is written to the output file.
     */
    fun compress(file: File): File {
        var resultFile = file
        val uri = Uri.fromFile(file)
        val path = createOutputPath(
            context,
            parentPath,
            uri,
            compressFormat.name.lowercase(Locale.getDefault())
        )
        if (path != null) {
            // written is true only if decoding gives a bitmap and compress succeeds; the quality
            // of 80 applies to JPEG.
            val written = FileOutputStream(path).use { out ->
                decodeSampledBitmap(
                    context,
                    uri,
                    maxWidth,
                    maxHeight,
                    bitmapConfig
                )?.compress(compressFormat, quality, out) == true
            }
            if (written) resultFile = File(path)
        }
        return resultFile
    }
}
