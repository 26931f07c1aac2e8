package imagefile

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.telrenix.photoeditor.R
import java.io.File
import java.io.FileOutputStream

/**
 * Saves images into Pictures/<app name>, the folder "My creations" lists. Each call returns the
 * new file, or null when it could not be written.
 */
object ImageFileSaver {

    private fun folder(context: Context): File? {
        val folder = File(
            Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name)
        )
        return if (folder.exists() || folder.mkdirs()) folder else null
    }

    /** Writes bitmap as "png" or "jpeg"/"jpg" (quality 100) under name.extension. */
    fun saveBitmap(context: Context, bitmap: Bitmap, extension: String, name: String): File? {
        val file = File(folder(context) ?: return null, "$name.$extension")
        val format = if (extension == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        return try {
            FileOutputStream(file).use { if (!bitmap.compress(format, 100, it)) return null }
            file
        } catch (e: Exception) {
            null
        }
    }

    /** Copies an already encoded image, keeping its extension. */
    fun saveImageFile(context: Context, source: File, name: String): File? {
        val file = File(folder(context) ?: return null, name + "." + source.extension.ifEmpty { "jpg" })
        return try {
            source.copyTo(file, true)
        } catch (e: Exception) {
            null
        }
    }
}
