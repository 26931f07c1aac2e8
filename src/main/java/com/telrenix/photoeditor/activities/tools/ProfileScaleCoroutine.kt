/*
 * Fits a bitmap inside a width by height box while keeping its aspect ratio, then hands the result
 * to ProfileToolActivity.setPreviewBitmap. Any exception thrown while scaling or handing off is
 * shown as a centred custom toast instead of propagating.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R

suspend fun ProfileToolActivity.scaleProfile(
    circularBitmap: Bitmap,
    width: Int,
    height: Int
) {
    try {
        var targetWidth = width
        var targetHeight = height

        val originalWidth = circularBitmap.width
        val originalHeight = circularBitmap.height

        // Example: a 400x200 bitmap in a 300x300 box gives calculatedHeight 200*300/400 = 150,
        // which fits, so the target becomes 300x150; integer division drops any fraction.
        if (originalWidth >= originalHeight) {
            // Image is wider than tall or square
            val calculatedHeight = originalHeight * targetWidth / originalWidth

            // If calculated height exceeds canvas height, adjust width
            if (calculatedHeight > targetHeight) {
                targetWidth = targetWidth * targetHeight / calculatedHeight
            } else {
                targetHeight = calculatedHeight
            }
        } else {
            // Image is taller than wide
            val calculatedWidth = originalWidth * targetHeight / originalHeight

            // If calculated width exceeds canvas width, adjust height
            if (calculatedWidth > targetWidth) {
                // Example: a 200x400 bitmap in a 100x300 box gives calculatedWidth 150, which is
                // too wide, so the height becomes 300*100/150 = 200, for a 100x200 result.
                targetHeight = targetHeight * targetWidth / calculatedWidth
            } else {
                targetWidth = calculatedWidth
            }
        }

        // Scale the original image to new dimensions
        val scaledBitmap = Bitmap.createScaledBitmap(
            circularBitmap,
            targetWidth,
            targetHeight,
            true
        )

        ProfileToolActivity.setPreviewBitmap(this, scaledBitmap)

    } catch (e: Exception) {
        // A zero target size makes createScaledBitmap throw, and that case also ends up here.
        val errorMsg = getString(R.string.invalid_image_file_type)
        val counterToast = Toast(this)
        counterToast.duration = Toast.LENGTH_SHORT
        counterToast.setGravity(Gravity.CENTER, 0, 0)
        val toastView = layoutInflater.inflate(R.layout.custom_toast, null)
        toastView.findViewById<TextView>(R.id.text).text = errorMsg
        counterToast.view = toastView
        counterToast.show()
    }
}
