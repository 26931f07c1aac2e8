/*
 * Resizes the activity's image to the given width and height on the IO dispatcher, then launches
 * sharing of the resized file. An exception thrown while resizing shows an error toast.
 */
package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun ResizeToolActivity.resizeCoroutine(width: Int, height: Int) {
    scope.launch {
        try {
            val resizedFile = withContext(Dispatchers.IO) {
                resizeBitmapCoroutine(width, height)
            }
            scope.launch {
                resizeShareCoroutine(this@resizeCoroutine, resizedFile)
            }
        } catch (e: Exception) {
            showErrorToast()
        }
    }
}
