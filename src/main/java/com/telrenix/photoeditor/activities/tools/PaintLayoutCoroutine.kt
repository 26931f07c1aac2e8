package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fits the bitmap into the laid-out canvas, keeping its aspect ratio, and sizes the paint area to
 * it. Runs on Dispatchers.Default, so the views are changed on the main thread.
 */
suspend fun paintLayoutCoroutine(canvas: View, bitmap: Bitmap, activity: PaintToolActivity) {
    val scale = minOf(canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height)
    val fitted = Bitmap.createScaledBitmap(
        bitmap,
        Math.max(1, (bitmap.width * scale).toInt()),
        Math.max(1, (bitmap.height * scale).toInt()),
        true
    )
    withContext(Dispatchers.Main) {
        sizePaintArea(fitted, activity, Ref.IntRef(), Ref.IntRef())
    }
}

suspend fun sizePaintArea(
    blurBitmap: Bitmap,
    activity: PaintToolActivity,
    width: Ref.IntRef,
    height: Ref.IntRef
) {
    // The container is sized to the bitmap's pixel size, not to the screen.
    activity.binding.imageContainer.layoutParams =
        LinearLayout.LayoutParams(blurBitmap.width, blurBitmap.height)

    val view = activity.binding.paintView
    val layoutParams = view.layoutParams
    width.element = blurBitmap.width
    height.element = blurBitmap.height
    // Assigning layout params, even the same object, triggers a new layout pass.
    view.layoutParams = layoutParams

}
