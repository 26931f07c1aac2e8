/*
 * Displays a short toast saying the bitmap could not be initialized, as a suspend block that
 * ignores the coroutine scope it is given.
 */
package com.telrenix.photoeditor.activities.tools

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

class InitFailureToast(private val context: PaintToolActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(context, "Unable to initialize bitmap. Please try again.", Toast.LENGTH_SHORT).show()
    }
}
