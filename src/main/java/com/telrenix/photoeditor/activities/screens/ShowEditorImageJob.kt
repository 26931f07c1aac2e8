/*
 * Replaces the editor's image with a cropped render of itself, hiding the GL surface and showing
 * progress meanwhile.
 */
package com.telrenix.photoeditor.activities.screens

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowEditorImageJob(private val activity: EditorImageActivity) {
    suspend fun run() {
        activity.binding.editorView.glSurfaceView.alpha = 0f
        activity.setProgressVisible(true)

        // The crop runs on the Default dispatcher, and the view updates after it resume on the
        // caller's context.
        val bitmap = withContext(Dispatchers.Default) {
            CropBitmapJob(activity).run()
        }

        activity.binding.editorView.setImageSource(bitmap)
        activity.binding.editorView.stickers.clear()
        activity.binding.editorView.glSurfaceView.alpha = 1f
        activity.setProgressVisible(false)

        activity.scheduleRedraw()
    }
}
