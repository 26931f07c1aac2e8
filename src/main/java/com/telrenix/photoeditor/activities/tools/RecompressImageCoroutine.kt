/*
 * Compresses the given file to JPEG within 1920 by 1920 pixels, so only the quality differs
 * between runs.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import com.telrenix.photoeditor.editor.ImageCompressor
import java.io.File

fun CompressToolActivity.recompressImageCoroutine(compressFile: File): File? {
    val imageCompressor = ImageCompressor(applicationContext)

    with(imageCompressor) {
        maxWidth = 1920f
        maxHeight = 1920f
        // The seek bar's current progress is passed directly as the compression quality.
        quality = binding!!.qualitySeekBar.progress
        compressFormat = Bitmap.CompressFormat.JPEG
    }

    return imageCompressor.compress(compressFile)
}
