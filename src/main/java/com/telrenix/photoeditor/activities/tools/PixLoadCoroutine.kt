/*
 * Runs scalePix on the main thread, where it reads and resizes views.
 */
package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun PixToolActivity.loadPix() {
    withContext(Dispatchers.Main) {
        scalePix()
    }
}
