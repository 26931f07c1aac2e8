package com.telrenix.photoeditor.activities.tools

import com.bumptech.glide.c_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PaintToolActivity.loadPaintTool() {
    val bitmap = c_2.p()

    // The layout checks and the listener registration touch views, so they must run on the main
    // thread, whatever context the bitmap was loaded on.
    withContext(Dispatchers.Main) {
        layoutPaintTool(bitmap)
    }
}
