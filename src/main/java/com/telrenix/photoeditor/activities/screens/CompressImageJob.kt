/*
 * Shrinks and re-encodes an image file for the editor through ImageCompressor, passing the
 * application context rather than the activity.
 */
package com.telrenix.photoeditor.activities.screens

import android.graphics.Bitmap
import com.telrenix.photoeditor.editor.ImageCompressor
import java.io.File

class CompressImageJob(
    private val activity: EditorImageActivity,
    private val loadFile: File
) {
    /**
     * Limits width and height to 1920 and writes JPEG at quality 100, the top of the 0..100 range
     * Bitmap.compress accepts.
     */
    fun run(): File {
        // compress returns the resulting File directly, so the work runs on the calling thread.
        return ImageCompressor(activity.applicationContext).apply {
            maxWidth = 1920.0f
            maxHeight = 1920.0f
            quality = 100
            compressFormat = Bitmap.CompressFormat.JPEG
        }.compress(loadFile)
    }
}
