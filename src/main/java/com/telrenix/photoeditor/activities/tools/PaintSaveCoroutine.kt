/*
 * Captures the paint canvas as drawn, passes it on through Photify.sharedBitmap and closes the
 * tool with RESULT_OK and a "done" extra.
 */
package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.activities.screens.EditorImageActivity

suspend fun PaintToolActivity.saveFromPaint() {
    val view = binding.paintView
    // The bitmap matches the view's current size, so the view must already be laid out; a zero
    // width or height makes createBitmap throw.
    val returnedBitmap = (view.width to view.height).let { (w,h) ->
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bitmap ->
            val canvas = Canvas(bitmap)
            view.draw(canvas)
        }
    }

    Photify.sharedBitmap = returnedBitmap

    val intent = Intent(this@saveFromPaint, EditorImageActivity::class.java)
    intent.putExtra("done", "done")
    setResult(Activity.RESULT_OK, intent)
    finish()
}
