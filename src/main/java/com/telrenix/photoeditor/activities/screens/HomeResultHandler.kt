/*
 * Sends the home screen's activity results and permission errors either to the next screen or to
 * an error toast. With kind 0, a picked image's uri becomes a file path and opens in the tool that
 * the activity's editorName selects. Any other kind reads the result as a camera capture flag and
 * opens the editor on the activity's photoPath. A failed capture and any Dexter permission error
 * both show the same centered custom toast, built from the toast_design layout.
 */
package com.telrenix.photoeditor.activities.screens

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.tools.CompressToolActivity
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.ResizeToolActivity
import dialogs.CustomToast

// Handles the home screen's picked-image and camera results.
class HomeResultHandler(
    val activity: HomeScreenActivity,
    val kind: Int,
) : ActivityResultCallback<Any?>, PermissionRequestErrorListener {

    /**
     * Kind 0 expects the ActivityResult of an image pick. Any other kind expects the Boolean camera
     * result (true when the photo was saved). A different type throws ClassCastException.
     */
    override fun onActivityResult(result: Any?) {
        // with(activity) makes contentResolver, editorName, photoPath, layoutInflater and
        // startActivity resolve on the home screen, which is also the Context for each Intent and
        // Toast.
        with(activity) {
            when (kind) {
                0 -> {
                    val res = result as ActivityResult
                    // A cancelled pick, or a result without data or a uri, starts nothing.
                    if (res.resultCode == Activity.RESULT_OK && res.data != null) {
                        val uri = res.data!!.data
                        if (uri != null) {
                            // The path is read from the "_data" column, the MediaStore column that
                            // holds a file's path, in the first row the content resolver returns
                            // for the uri.
                            val projection = arrayOf("_data")
                            val cursor = contentResolver.query(uri, projection, null, null, null)
                            // If the query returns no cursor or no rows, imagePath stays empty and
                            // the chosen screen is still started with it.
                            var imagePath = ""
                            if (cursor != null) {
                                // use closes the cursor after reading, even when reading throws.
                                cursor.use { c ->
                                    if (c.moveToFirst()) {
                                        imagePath = c.getString(c.getColumnIndex(projection[0]))
                                    }
                                }
                            }
                            // editorName picks the screen and its extras: "Resize" opens
                            // ResizeToolActivity with only image_path, "Cutout" opens the erase
                            // tool with open set to "Home", and any name not listed falls back to
                            // the editor, the same as "Editor".
                            val (activityClass, args) = when (editorName) {
                                "Editor" -> Pair(
                                    EditorImageActivity::class.java,
                                    mapOf(
                                        Pair("image_path", imagePath),
                                        Pair("open", "Editor"),
                                    ),
                                )

                                "Cutout" -> Pair(
                                    EraseToolActivity::class.java,
                                    mapOf(
                                        Pair("image_path", imagePath),
                                        Pair("open", "Home"),
                                    ),
                                )

                                "Resize" -> Pair(
                                    ResizeToolActivity::class.java,
                                    mapOf(Pair("image_path", imagePath)),
                                )

                                "Compress" -> Pair(
                                    CompressToolActivity::class.java,
                                    mapOf(Pair("image_path", imagePath)),
                                )

                                else -> Pair(
                                    EditorImageActivity::class.java,
                                    mapOf(
                                        Pair("image_path", imagePath),
                                        Pair("open", "Editor"),
                                    ),
                                )
                            }
                            val intent = Intent(this, activityClass)
                            // Every extra is a String, so the receiving screen reads image_path
                            // and open as string extras.
                            for ((key, value) in args) {
                                intent.putExtra(key, value)
                            }
                            startActivity(intent)
                        }
                    }
                }

                else -> {
                    val photoSaved = result as Boolean
                    if (photoSaved) {
                        val intent = Intent(this, EditorImageActivity::class.java).apply {
                            // A saved photo opens the editor with the activity's photoPath, not a
                            // picked uri.
                            putExtra("image_path", photoPath)
                            putExtra("open", "Editor")
                        }
                        startActivity(intent)
                    } else {
                        // A false result starts no screen; the user only sees the error toast.
                        val msg = getString(R.string.query_accounts_for_user_failed)
                        val toast = Toast(this).apply {
                            duration = Toast.LENGTH_SHORT
                            setGravity(Gravity.CENTER, 0, 0)
                        }
                        // The toast's view is inflated with no parent and handed to
                        // CustomToast.show, together with its text view, the message and the
                        // configured toast.
                        val toastView = layoutInflater.inflate(R.layout.toast_design, null)
                        CustomToast.show(toastView.findViewById<TextView>(R.id.text), msg, toast, toastView)
                    }
                }
            }
        }
    }

    /**
     * Any Dexter permission request error, whatever the kind, shows the same toast and message as
     * a failed capture; the error itself is not read.
     */
    override fun onError(error: DexterError) {
        with(activity) {
            val msg = getString(R.string.query_accounts_for_user_failed)
            val toast = Toast(this).apply {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
            }
            val toastView = layoutInflater.inflate(R.layout.toast_design, null)
            CustomToast.show(toastView.findViewById<TextView>(R.id.text), msg, toast, toastView)
        }
    }
}
