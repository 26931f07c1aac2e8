package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Square-tool bitmap helper.
 */
object SquareImage {
    /**
     * The bitmap scaled to cover width x height, centred and cropped to that size. A view size of
     * 0 (not laid out yet) gives the bitmap unchanged.
     */
    fun getSquareBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        if (width <= 0 || height <= 0) return bitmap
        val scale = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val cropWidth = (width / scale).toInt().coerceIn(1, bitmap.width)
        val cropHeight = (height / scale).toInt().coerceIn(1, bitmap.height)
        val left = (bitmap.width - cropWidth) / 2
        val top = (bitmap.height - cropHeight) / 2
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(
            bitmap,
            Rect(left, top, left + cropWidth, top + cropHeight),
            Rect(0, 0, width, height),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        return result
    }
}
