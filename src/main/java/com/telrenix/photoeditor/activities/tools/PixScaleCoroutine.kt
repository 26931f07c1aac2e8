package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.LinearLayout
import imagefile.BitmapHelper

/**
 * Fits the bitmap inside previewArea and keeps its aspect ratio, using integer division that
 * truncates. For example, 1000x500 into 800x600 gives height 400, so the result is 800x400. And
 * 500x1000 into 800x600 gives width 300, so the result is 300x600.
 */
suspend fun PixToolActivity.scalePix() {
    val bitmap = BitmapHelper.sharedBitmap()

    val containerWidth = binding.previewArea.width
    val containerHeight = binding.previewArea.height

    val originalWidth = bitmap.width
    val originalHeight = bitmap.height

    val (scaledWidth, scaledHeight) = if (originalWidth >= originalHeight) {
        // Landscape orientation - fit to container width
        val height = originalHeight * containerWidth / originalWidth

        // Check if height exceeds container height
        if (height > containerHeight) {
            // Scale down to fit container height
            val newWidth = containerWidth * containerHeight / height
            // Example: 1000x900 into 800x600 gives height 720, which is over 600, so the width
            // becomes 800*600/720 = 666.
            Pair(newWidth, containerHeight)
        } else {
            Pair(containerWidth, height)
        }
    } else {
        // Portrait orientation - fit to container height
        val width = originalWidth * containerHeight / originalHeight

        // Check if width exceeds container width
        if (width > containerWidth) {
            // Scale down to fit container width
            val newHeight = containerHeight * containerWidth / width
            // Example: 500x1000 into 200x600 gives width 300, which is over 200, so the height
            // becomes 600*200/300 = 400.
            Pair(containerWidth, newHeight)
        } else {
            Pair(width, containerHeight)
        }
    }

    val scaledBitmap = Bitmap.createScaledBitmap(
        bitmap,
        scaledWidth,
        scaledHeight,
        true
    )

    // Set image dimensions
    binding.imagePreview.layoutParams = LinearLayout.LayoutParams(
        scaledBitmap.width,
        scaledBitmap.height
    )
}
