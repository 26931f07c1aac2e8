/*
 * Saves the compressed file through ImageFileSaver, named with the localized "compressed" label
 * plus a random UUID so repeated saves get distinct names.
 */
package com.telrenix.photoeditor.activities.tools

import com.telrenix.photoeditor.R
import imagefile.ImageFileSaver
import java.io.File
import java.util.UUID

fun CompressToolActivity.saveImageCoroutine(compressedImage: File): File? {
    return ImageFileSaver.saveImageFile(
      this,
      compressedImage,
      "${getString(R.string.compressed)}_${UUID.randomUUID()}"
    )
}
