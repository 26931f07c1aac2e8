/*
 * Writes the editor's current bitmap as a JPEG under a name ending in a random UUID, and returns
 * null when there is no bitmap.
 */
package com.telrenix.photoeditor.activities.screens

import com.telrenix.photoeditor.R
import imagefile.ImageFileSaver
import java.io.File
import java.util.UUID

class SaveCurrentBitmapJob(private val activity: EditorImageActivity) {
    fun run(): File? {
        val bitmap = activity.binding.editorView.currentBitmap ?: return null
        return ImageFileSaver.saveBitmap(
            activity, bitmap, "jpeg",
            activity.getString(R.string.default_file_name) + "_" + UUID.randomUUID()
        )
    }
}
