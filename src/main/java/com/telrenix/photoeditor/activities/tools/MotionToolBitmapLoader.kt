/*
 * Shows the loading indicator and hands a bitmap to ImageTools.segmentImage with a
 * MultiRoleDelegate for the motion tool.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.View
import app.dispatch.MultiRoleDelegate
import app.tabs.ImageTools

class MotionToolBitmapLoader(
    private val bitmap: Bitmap,
    private val activity: MotionToolActivity
) {
    fun load() {
        activity.binding.loadingView.setVisibility(View.VISIBLE)
        try {
            ImageTools.segmentImage(activity, bitmap, MultiRoleDelegate(activity, 12))
        } catch (e: Exception) {
            activity.binding.loadingView.setVisibility(View.GONE)
        }
    }
}
