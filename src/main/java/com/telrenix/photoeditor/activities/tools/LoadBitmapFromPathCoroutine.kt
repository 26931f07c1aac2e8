/*
 * Loads the path into a Bitmap with Glide, blocking on the request's future inside the IO
 * dispatcher rather than the main thread.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EraseToolActivity.loadBitmapFromPath(path: String): Bitmap = withContext(Dispatchers.IO) {
    Glide.with(this@loadBitmapFromPath).asBitmap().load(path).submit().get()
}
