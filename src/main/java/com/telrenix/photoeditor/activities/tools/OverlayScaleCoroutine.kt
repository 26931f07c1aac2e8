/*
 * Scales a bitmap to fit inside a width by height box, keeping its aspect ratio, and passes the
 * result to OverlayToolActivity.onBitmapScaled. If any step throws, it shows a short custom toast
 * with the image-load error text.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import kotlinx.coroutines.CoroutineScope

class OverlayScaleCoroutine(
    private val bitmap: Bitmap,
    private val width: Int,
    private val height: Int,
    private val activity: OverlayToolActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            var targetWidth = width
            var targetHeight = height
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            // Fit the bitmap into width x height while keeping its aspect ratio
            if (bitmapWidth >= bitmapHeight) {
                val scaledHeight = bitmapHeight * targetWidth / bitmapWidth
                if (scaledHeight > targetHeight) {
                    // Integer division truncates, so the fitted side can be one pixel short of the
                    // exact ratio.
                    targetWidth = targetWidth * targetHeight / scaledHeight
                } else {
                    targetHeight = scaledHeight
                }
            } else {
                val scaledWidth = bitmapWidth * targetHeight / bitmapHeight
                if (scaledWidth > targetWidth) {
                    targetHeight = targetHeight * targetWidth / scaledWidth
                } else {
                    targetWidth = scaledWidth
                }
            }

            // The true flag turns on bilinear filtering for the scaled copy.
            val outBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
            activity.onBitmapScaled(outBitmap)
        } catch (e: Exception) {
            val errorMessage = activity.getString(R.string.ov_err_image_load)
            val toast = Toast(activity)
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(17, 0, 0)
            val view: View = activity.layoutInflater.inflate(R.layout.toast_layout, null)
            view.findViewById<TextView>(R.id.toast_text).text = errorMessage
            toast.view = view
            toast.show()
        }
    }
}
