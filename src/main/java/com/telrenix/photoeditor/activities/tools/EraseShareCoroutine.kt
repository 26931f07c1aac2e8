/*
 * Saves the bitmap on the IO dispatcher and, when a file comes back, opens ShareImageActivity with
 * its absolute path in the "path" extra and closes this screen. A null result and any thrown
 * exception both end in the same centered custom toast, and every path hides the loading view.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.ShareImageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EraseToolActivity.eraseShareCoroutine(bitmap: Bitmap) {
    try {
        // saveBitmap runs off the caller's thread and the call resumes on the caller's dispatcher,
        // so the view and activity calls below need that dispatcher to be the main thread.
        val path = withContext(Dispatchers.IO) { saveBitmap(bitmap) }

        if (path != null) {
            val imagePath = path.absolutePath

            val intent = Intent(this, ShareImageActivity::class.java)
            intent.putExtra("path", imagePath)
            startActivity(intent)
            finish()
        } else {
            val errorMessage = getString(R.string.toast_image_not_load)
            Toast(this).apply {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
                val layout = layoutInflater.inflate(R.layout.custom_toast, null)
                layout.findViewById<TextView>(R.id.text).text = errorMessage
                view = layout
            }.show()
        }

        binding.loadingView.visibility = View.GONE
    } catch (e: Exception) {
        val failMessage = getString(R.string.toast_image_not_load)
        Toast(this).apply {
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 0, 0)
            val layout = layoutInflater.inflate(R.layout.custom_toast, null)
            layout.findViewById<TextView>(R.id.text).text = failMessage
            view = layout
        }.show()
        binding.loadingView.visibility = View.GONE
    }
}
