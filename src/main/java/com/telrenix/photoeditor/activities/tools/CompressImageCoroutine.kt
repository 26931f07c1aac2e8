/*
 * Compresses the activity's image file with fixed settings: bounds of 1920 by 1920 pixels, JPEG
 * format and quality 90.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import com.telrenix.photoeditor.editor.ImageCompressor
import java.io.File

fun CompressToolActivity.compressImageCoroutine(): File? {
    val imageCompressor =  ImageCompressor(applicationContext)

    with(imageCompressor) {
        maxWidth = 1920f
        maxHeight = 1920f
        quality = 90
        compressFormat = Bitmap.CompressFormat.JPEG
    }

    // A null imageFile throws here, and compressCoroutine catches that as a load error.
    return  imageCompressor.compress(imageFile!!)
}
