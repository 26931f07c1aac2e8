/*
 * Decodes a file into a bitmap through Glide and blocks the calling thread until it is ready, so
 * run must be called from a background thread.
 */
package com.telrenix.photoeditor.activities.screens

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import java.io.File

class LoadBitmapJob(
    private val activity: EditorImageActivity,
    private val file: File
) {
    fun run(): Bitmap {
        // get() blocks until the bitmap is ready, and Glide throws if it is called on the main
        // thread.
        return Glide.with(activity)
            .asBitmap()
            .load(file)
            .submit()
            .get()
    }
}
