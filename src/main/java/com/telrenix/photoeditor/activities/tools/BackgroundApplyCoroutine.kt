/*
 * Shows the loading view, then calls ImageTools.segmentImage on the bitmap with a
 * MultiRoleDelegate built from the activity and 7.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.View
import app.dispatch.MultiRoleDelegate
import app.tabs.ImageTools

suspend fun backgroundApplyCoroutine(bitmap: Bitmap, activity: BackgroundToolActivity) {
    activity.binding.loadingView.visibility = View.VISIBLE
    try {
        ImageTools.segmentImage(
            activity,
            bitmap,
            MultiRoleDelegate(activity, 7)
        )
    } catch (e: Exception) {
        // Only a failure hides the loading view here; after a normal return it stays visible.
        activity.binding.loadingView.visibility = View.GONE
    }
}
