package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.View
import app.dispatch.MultiRoleDelegate
import kotlinx.coroutines.CoroutineScope
import app.tabs.ImageTools

/**
 * Invoke ignores the scope and touches the activity's views, so it needs to run on the main
 * thread.
 */
class NeonBitmapCoroutine(
    private val bitmap: Bitmap,
    private val activity: NeonToolActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The progress indicator stays visible while segmentation runs and is hidden if it fails to start
        activity.binding.progressBar.visibility = View.VISIBLE
        try {
            ImageTools.segmentImage(activity, bitmap, MultiRoleDelegate(activity, 13))
        } catch (e: Exception) {
            activity.binding.progressBar.visibility = View.GONE
        }
    }
}
