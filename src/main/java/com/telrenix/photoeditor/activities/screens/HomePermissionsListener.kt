/*
 * Acts on the storage permission result. If every permission is granted it launches ACTION_PICK on
 * external image media through the activity's pickImageLauncher. If any is refused for good it
 * shows the settings dialog. A refusal that is not permanent does nothing, so the next tap asks
 * again.
 */
package com.telrenix.photoeditor.activities.screens

import android.content.Intent
import android.provider.MediaStore
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * Result of the home screen's storage permission request (kind 1): granted opens the gallery for
 * the chosen screen, refused for good explains how to allow it in the settings.
 */
class HomePermissionsListener(val activity: HomeScreenActivity, val kind: Int) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        if (report.areAllPermissionsGranted()) {
            activity.pickImageLauncher.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        } else if (report.isAnyPermissionPermanentlyDenied) {
            HomeScreenActivity.showPermissionDialog(activity)
        }
    }

    // The system dialog is asked again; the explanation dialog only follows a permanent refusal.
    override fun onPermissionRationaleShouldBeShown(requests: MutableList<PermissionRequest>, token: PermissionToken) {
        // The request goes on without a rationale. Not calling the token would leave the request
        // unanswered.
        token.continuePermissionRequest()
    }
}
