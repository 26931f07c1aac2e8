package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

suspend fun paintBlurLayout(
    blurBitmap: Bitmap,
    activity: PaintToolActivity,
    width: Ref.IntRef,
    height: Ref.IntRef
) {
    // The container is sized to the bitmap's pixel size, not to the screen.
    activity.binding.imageContainer.layoutParams =
        LinearLayout.LayoutParams(blurBitmap.width, blurBitmap.height)

    val view = activity.binding.drawingView
    val layoutParams = view.layoutParams
    width.element = blurBitmap.width
    height.element = blurBitmap.height
    // Assigning layout params, even the same object, triggers a new layout pass.
    view.layoutParams = layoutParams

}
