/*
 * Compresses a chosen image file, decodes the result into a bitmap and passes it to the editor
 * activity, showing a centred custom toast if any step fails. Both background steps run in
 * sequence on the IO dispatcher, and the second reads the file that the first returns.
 */
package com.telrenix.photoeditor.activities.screens

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadImageFileJob(private val activity: EditorImageActivity, private val loadFile: File) {
    suspend fun run() {
        try {
            val compressFile = withContext(Dispatchers.IO) {
                CompressImageJob(activity, loadFile).run()
            }
            val bitmap = withContext(Dispatchers.IO) {
                LoadBitmapJob(activity, compressFile).run()
            }
            // loadBitmap runs back in the caller's context, and an exception it throws also lands
            // in the catch below.
            activity.loadBitmap(bitmap)
        } catch (e: Exception) {
            val errorText = activity.getString(R.string.load_failed)
            val defaultToast = Toast(activity).apply {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
                val layout =
                    activity.layoutInflater.inflate(R.layout.toast_design, null)
                layout.findViewById<TextView>(R.id.text).text = errorText
                view = layout
                show()
            }
        }
    }
}
