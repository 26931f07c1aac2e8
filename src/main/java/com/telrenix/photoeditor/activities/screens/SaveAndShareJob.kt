/*
 * Saves the editor's current bitmap on the IO dispatcher, then opens ShareImageActivity with the
 * saved file's absolute path and closes the editor. A failed save, a null result, or an exception
 * while starting the share screen all end in the same centred save_failed toast, and the progress
 * overlay is hidden on every path.
 */
package com.telrenix.photoeditor.activities.screens

import android.content.Intent
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveAndShareJob(private val activity: EditorImageActivity) {
    suspend fun run() {
        try {
            val path = withContext(Dispatchers.IO) {
                SaveCurrentBitmapJob(activity).run()
            }
            // The progress overlay goes whether the save worked or not. A null path shows the
            // same toast as a thrown exception.
            activity.setProgressVisible(false)
            if (path != null) {
                val filePath = path.absolutePath
                val shareActivityClazz =
                    ShareImageActivity::class.java
                val intent = Intent(activity, shareActivityClazz).apply {
                    // The file location travels as a String extra under the key "path".
                    this.putExtra("path", filePath)
                }
                activity.startActivity(intent)
                // Finishing removes the editor from the back stack, so going back from the share
                // screen does not return here.
                activity.finish()
            } else {
                val errorText = activity.getString(R.string.save_failed)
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
        } catch (e: Exception) {
            // The overlay is hidden here too because the exception may come before the earlier
            // hide was reached.
            activity.setProgressVisible(false)
            val errorText = activity.getString(R.string.save_failed)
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
