/*
 * Compresses imageFile to a JPEG at quality 90, bounded by 1920 by 1920, and returns the
 * compressor's file; imageFile must be set or !! throws.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import com.telrenix.photoeditor.editor.ImageCompressor
import java.io.File

suspend fun ResizeToolActivity.compressImage(): File? {
    return ImageCompressor(applicationContext).let {
            it.maxWidth = 1920.toFloat()
            it.maxHeight = 1920.toFloat()
            it.quality = 90
            it.compressFormat = Bitmap.CompressFormat.JPEG

        it.compress(this.imageFile!!)
    }
}
