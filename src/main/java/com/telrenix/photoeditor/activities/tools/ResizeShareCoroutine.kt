/*
 * Saves the resized image file on the IO dispatcher under a name made from the resize title and a
 * random UUID, then opens ShareImageActivity with the stored path and finishes the resize screen.
 * A null save result or any exception shows a centred custom toast with the saving-failed message
 * instead.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.ShareImageActivity
import dialogs.CustomToast
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import imagefile.ImageFileSaver

suspend fun resizeShareCoroutine(activity: ResizeToolActivity, file: File) {
    try {
        // withContext suspends until the save ends on the IO pool and then resumes in the caller's
        // context, so the UI calls below run there.
        val result = withContext(Dispatchers.IO) {
            // The random UUID suffix gives each save its own name, such as the title followed by
            // an underscore and the UUID.
            ImageFileSaver.saveImageFile(
                activity, file,
                "${activity.getString(R.string.title_photo_resize)}_${UUID.randomUUID()}"
            )
        }
        val storedFile = result

        if (storedFile != null) {
            val path = storedFile.absolutePath
            val intent = Intent(activity, ShareImageActivity::class.java)
            intent.putExtra("path", path)
            activity.startActivity(intent)
            // Finishing removes the resize screen from the back stack, so going back from the
            // share screen skips it.
            activity.finish()
        } else {
            val errorMsg = activity.getString(R.string.error_msg_saving_failed)
            Toast(activity).apply {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
                val view = activity.layoutInflater.inflate(R.layout.custom_toast, null)
                view.findViewById<TextView>(R.id.text).text = errorMsg
                this.view = view
                show()
            }
        }

        // The progress view is hidden whether the save returned a file or null, and also in the
        // catch below.
        activity.binding!!.loadingView.visibility = View.GONE
    } catch (e: Exception) {
        // Catches failures from the save, startActivity or the first toast, and hides the loading
        // view before building the error toast.
        activity.binding!!.loadingView.visibility = View.GONE
        e.message
        val msg = activity.getString(R.string.error_msg_saving_failed)
        Toast(activity).apply ui@{
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 0, 0)
            val inflate = activity.layoutInflater
                .inflate(R.layout.custom_toast, null as ViewGroup?)
            // Unlike the null branch, which sets the text, view and show() itself, this path hands
            // the text view, message, toast and layout to CustomToast.show.
            CustomToast.show(inflate.findViewById<TextView>(R.id.text), msg, this@ui, inflate)
        }
    }
}
