/*
 * Saves a compressed image on the IO dispatcher. When saving returns a file, it opens
 * ShareImageActivity with that file's absolute path under the "path" extra. A null result or a
 * thrown exception instead shows a centered short toast, built from the custom toast_design
 * layout, with the loading-error text. Both the normal path and the catch hide the progress bar.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.ShareImageActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun CompressToolActivity.shareCompressedCoroutine(compressedImage: File) {
    scope.launch {
        try {
            val share = withContext(Dispatchers.IO){
                saveImageCoroutine(compressedImage)
            }
            if (share != null) {
                val path = share.absolutePath
                val intent = Intent(this@shareCompressedCoroutine, ShareImageActivity::class.java)
                intent.putExtra("path", path)
                startActivity(intent)
            } else {
                val message = getString(R.string.error_while_loading)
                val toast = Toast(this@shareCompressedCoroutine)
                toast.duration = Toast.LENGTH_SHORT
                toast.setGravity(Gravity.CENTER, 0, 0)
                // Inflated with a null parent, so the root view's layout parameters are not
                // applied. This view replaces the toast's default view.
                val view: View = layoutInflater.inflate(R.layout.toast_design, null)
                view.findViewById<TextView>(R.id.text).text = message
                toast.view = view
                toast.show()
            }
            // This runs after either branch, so the progress bar disappears whether or not saving
            // produced a file.
            binding!!.progressBar.visibility = View.GONE
        } catch (e: Exception) {
            // The progress bar is hidden before the toast is built, so it is gone even if building
            // the toast fails.
            binding!!.progressBar.visibility = View.GONE
            e.message
            val message = getString(R.string.error_while_loading)
            val toast = Toast(this@shareCompressedCoroutine)
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.CENTER, 0, 0)
            val view: View = layoutInflater.inflate(R.layout.toast_design, null)
            view.findViewById<TextView>(R.id.text).text = message
            toast.view = view
            toast.show()
        }
    }
}
