package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.View
import app.tabs.ImageTools

class MotionToolBitmapLoader(
    private val bitmap: Bitmap,
    private val activity: MotionToolActivity
) {
    fun load() {
        activity.binding.loadingView.setVisibility(View.VISIBLE)
        // If segmentImage throws, the loading view is hidden again right away.
        try {
            ImageTools.segmentImage(activity, bitmap, androidx.room.j(activity, 12))
        } catch (e: Exception) {
            activity.binding.loadingView.setVisibility(View.GONE)
        }
    }
}
