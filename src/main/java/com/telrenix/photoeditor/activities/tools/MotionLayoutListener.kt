/*
 * Runs one-time setup for MotionToolActivity after the touch image view has been laid out and its
 * view matrix is known. The listener unregisters itself first. Only while frameIndex is still 0
 * does it show the input bitmap in the foreground view and give that view the touch view's matrix.
 * It then keeps that matrix as the inverse matrix and as the default transform, advances
 * frameIndex, and starts MotionToolBitmapLoader in the activity's lifecycle scope.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class MotionLayoutListener(
    val activity: MotionToolActivity,
    val bitmap: Bitmap,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Remove this layout listener so that it is not called again
        activity.binding.imageViewTouch.viewTreeObserver.removeOnGlobalLayoutListener(this)

        if (activity.frameIndex == 0) {
            // Set the foreground image/bitmap
            activity.binding.foregroundImage.setImageBitmap(activity.inputBitmap)
            activity.inverseMatrix = activity.binding.imageViewTouch.imageViewMatrix
            activity.frameIndex++
            activity.binding.foregroundImage.imageMatrix = activity.inverseMatrix
            // An existing transformMatrix is kept; inverseMatrix is used only when none is set
            // yet.
            if (activity.transformMatrix == null) activity.transformMatrix =
                activity.inverseMatrix

            activity.lifecycleScope.launch {
                MotionToolBitmapLoader(bitmap,activity).load()
            }

        }
    }
}
