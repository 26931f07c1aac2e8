/*
 * Hands an already decoded bitmap straight to the editor activity's loadBitmap.
 */
package com.telrenix.photoeditor.activities.screens

import android.graphics.Bitmap

class ApplyBitmapJob(private val activity: EditorImageActivity, private val bitmap: Bitmap) {
    fun run() {
        activity.loadBitmap(bitmap)
    }
}
