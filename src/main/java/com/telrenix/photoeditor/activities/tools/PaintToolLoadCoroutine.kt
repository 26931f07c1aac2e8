/*
 * Fetches the shared bitmap on the calling dispatcher, then switches to the main thread to lay it
 * out on the canvas.
 */
package com.telrenix.photoeditor.activities.tools

import imagefile.BitmapHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PaintToolActivity.loadPaintTool() {
    val bitmap = BitmapHelper.sharedBitmap()

    withContext(Dispatchers.Main) {
        layoutPaintTool(bitmap)
    }
}
