/*
 * Scales a bitmap to fit a 200 by 200 box, keeps its aspect ratio, and passes the result to the
 * activity's mosaic view. Any exception during this shows a centred image_load_failed toast
 * instead.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R

fun MosaicToolActivity.scaleMosaic(bitmap: Bitmap) {
    try {
        // Fit the bitmap into a 200 x 200 box, keeping its aspect ratio
        val targetSize = 200
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        // An 800x600 bitmap gives newHeight = 200*600/800 = 150, so the result is 200x150, and
        // 600x800 gives 150x200. Smaller images are enlarged: 50x40 becomes 200x160.
        val (scaledWidth, scaledHeight) = if (originalWidth >= originalHeight) {
            val newHeight = (targetSize * originalHeight) / originalWidth
            if (newHeight > targetSize) {
                val newWidth = (targetSize * targetSize) / newHeight
                newWidth to targetSize
            } else {
                targetSize to newHeight
            }
        } else {
            val newWidth = (targetSize * originalWidth) / originalHeight
            if (newWidth > targetSize) {
                val newHeight = (targetSize * targetSize) / newWidth
                targetSize to newHeight
            } else {
                newWidth to targetSize
            }
        }

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        binding.mosaicView.setMosaicItem(scaledBitmap)
    } catch (e: Exception) {
        val message = getString(R.string.image_load_failed)
        val toast = Toast(this).apply {
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 0, 0)
            view = layoutInflater.inflate(R.layout.item_toast, null).apply {
                findViewById<TextView>(R.id.toastTextView).text = message
            }
        }
        toast.show()
    }
}
