package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.ContextCompat
import com.telrenix.photoeditor.editor.createOutputPath
import com.telrenix.photoeditor.editor.decodeSampledBitmap
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Returns the resized JPEG, or the source image itself when savedPath is null or the source
 * cannot be decoded.
 */
fun ResizeToolActivity.resizeBitmapCoroutine(width: Int, height: Int): File {
    val context = applicationContext
    // Prefers the first external cache directory and falls back to the internal cache when none is
    // available.
    val cacheDir = ContextCompat.getExternalCacheDirs(context).firstOrNull() ?: context.cacheDir
    val parentPath = cacheDir.path + File.separator + "Compress"
    val sourceFile = imageFile!!
    val uri = Uri.fromFile(sourceFile)
    val savedPath = createOutputPath(context, parentPath, uri, Bitmap.CompressFormat.JPEG.name.lowercase(Locale.getDefault()))

    var resizedImage: File? = null
    savedPath?.let {
        // use closes the stream even when compress throws.
        val written = FileOutputStream(savedPath).use { fos ->
            val bmp = decodeSampledBitmap(context, uri, width.toFloat(), height.toFloat(), Bitmap.Config.ARGB_8888)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 100, fos) == true
        }
        if (written) resizedImage = File(savedPath)
    }

    // Without a target path the original image is used as is
    return resizedImage ?: sourceFile
}
