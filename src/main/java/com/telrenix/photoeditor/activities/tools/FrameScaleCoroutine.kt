/*
 * Fits the shared bitmap inside the image container while keeping its aspect ratio, then sizes the
 * frame container from the scaled result. It reads view sizes, so it must run on the main thread
 * after layout, when the container dimensions are nonzero.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.widget.LinearLayout
import imagefile.BitmapHelper

suspend fun FrameToolActivity.frameScaleCoroutine() {
    val base = BitmapHelper.sharedBitmap()

    val availableWidth = binding.imageContainer.width
    val availableHeight = binding.imageContainer.height
    var targetWidth = availableWidth
    var targetHeight = availableHeight

    val baseWidth = base.width
    val baseHeight = base.height

    // Landscape or square example: a 1000x400 container and a 2000x1000 bitmap give
    // candidateHeight 500, which exceeds 400, so width becomes 400*1000/500 = 800 and the target
    // is 800x400; integer division truncates.
    if (baseWidth >= baseHeight) {
        val candidateHeight = availableWidth * baseHeight / baseWidth
        if (candidateHeight > availableHeight) {
            targetWidth = availableHeight * availableWidth / candidateHeight
            targetHeight = availableHeight
        } else {
            targetWidth = availableWidth
            targetHeight = candidateHeight
        }
    } else {
        val candidateWidth = availableHeight * baseWidth / baseHeight
        if (candidateWidth > availableWidth) {
            targetWidth = availableWidth
            targetHeight = availableHeight * availableWidth / candidateWidth
        } else {
            targetWidth = candidateWidth
            targetHeight = availableHeight
        }
    }

    val scaledBitmap = Bitmap.createScaledBitmap(base, targetWidth, targetHeight, true)
    binding.frameContainer.layoutParams = LinearLayout.LayoutParams(scaledBitmap.height, -1)
}
