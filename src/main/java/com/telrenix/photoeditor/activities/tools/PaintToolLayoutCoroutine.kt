package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun PaintToolActivity.layoutPaintTool(bitmap: Bitmap) {
    val canvas = binding.canvas
    // Apply the bitmap now if the canvas is already laid out, otherwise after its next layout
    val isClean = canvas.isLaidOut && !canvas.isLayoutRequested
    if (isClean) {
        // Applying runs on Dispatchers.Default, off the main thread. The early return keeps a
        // layout listener from also being added.
        scope.launch(Dispatchers.Default) {
            paintLayoutCoroutine(canvas, bitmap, this@layoutPaintTool)
        }
        return
    }

    canvas.addOnLayoutChangeListener(ToolLayoutChangeListener(this, bitmap, 5))
}
