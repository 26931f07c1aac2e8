/*
 * Turns taps on the home buttons into actions. Kind 0 captures a photo through the camera, kinds 1
 * to 4 go through a storage permission check to the gallery, and the rest open a screen or a
 * dialog. Each button gets its own instance, told apart by kind.
 */
package com.telrenix.photoeditor.activities.screens

import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import dialogs.LinkOpenDialog

/**
 * Home screen buttons. kind 0 takes a photo, 1 to 4 pick an image for the editor, Cutout, Resize
 * or Compress, 5 opens "My creations" and 6 the share-app dialog.
 */
class HomeClickListener(val activity: HomeScreenActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Inside with, members such as packageName, startActivity and the launchers resolve on the
        // activity.
        with(activity) {
            when (kind) {
                0 -> {
                    // The camera writes into a temp file of the app (createImageFile also stores
                    // photoPath); HomeResultHandler kind 2 opens it in the editor.
                    val photoUri = FileProvider.getUriForFile(this, "$packageName.provider", createImageFile())
                    // The camera app needs a content URI from the FileProvider, not a file path.
                    // Its authority must match the provider declared as packageName.provider.
                    takePictureLauncher.launch(photoUri)
                }
                1 -> pickImageFor("Editor")
                2 -> pickImageFor("Cutout")
                3 -> pickImageFor("Resize")
                4 -> pickImageFor("Compress")
                5 -> startActivity(Intent(this, SaveFileActivity::class.java))
                else -> {
                    // Kept in the activity's shareDialog so the screen can still reach the dialog
                    // after the click returns.
                    shareDialog = LinkOpenDialog(this)
                    shareDialog?.show()
                }
            }
        }
    }

    /**
     * editorName tells HomeResultHandler kind 0 which screen opens the picked image; the gallery
     * opens once the storage permission is granted (HomePermissionsListener).
     */
    private fun pickImageFor(name: String) {
        // Set before the permission request, because the picked result is routed by this value
        // only after the gallery returns.
        activity.editorName = name
        activity.requestStoragePermission()
    }
}
