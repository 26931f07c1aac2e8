/*
 * Passes the bitmap to ImageFileSaver as a png, named with the app name and an underscore, and
 * returns ImageFileSaver's result.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import com.telrenix.photoeditor.R
import imagefile.ImageFileSaver
import java.util.UUID

internal suspend fun EraseToolActivity.saveBitmap(bitmap: Bitmap) = ImageFileSaver.saveBitmap(
    this,
    bitmap,
    "png",
    "${getString(R.string.app_name)}_${UUID.randomUUID()}" // <-- Appending filename with UUID here
)
