/*
 * Runs the frame scaling on the main dispatcher, where views may be read and resized.
 */
package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FrameToolActivity.frameToolInitCoroutine() {
    withContext(Dispatchers.Main) {
        frameScaleCoroutine()
    }
}
