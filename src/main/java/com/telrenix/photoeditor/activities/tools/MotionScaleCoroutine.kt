/*
 * Builds the block a coroutine runs to fit a bitmap into the target size for the Motion tool. The
 * result goes to MotionToolActivity.displayImage. Any exception inside the block shows a red alert
 * toast instead, and nothing is displayed.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.scale
import com.telrenix.photoeditor.R
import kotlinx.coroutines.CoroutineScope

// Scales the bitmap to fit inside the target size, keeping its aspect ratio, and shows it in the activity
fun motionScaleCoroutine(
    bitmap: Bitmap,
    targetWidth: Int,
    targetHeight: Int,
    motionActivity: MotionToolActivity
): suspend CoroutineScope.() -> Unit = {
    try {
        var newWidth = targetWidth
        var newHeight = targetHeight
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        // The longer side is fitted first. For example, 4000x3000 into 1080x1920 gives 1080x810.
        // Into 1080x600, 810 exceeds 600, so the width becomes 1080*600/810 = 800, giving 800x600.
        // Integer division rounds down.
        if (originalWidth >= originalHeight) {
            val scaledHeight = originalHeight * newWidth / originalWidth
            if (scaledHeight > newHeight) {
                newWidth = newWidth * newHeight / scaledHeight
            } else {
                newHeight = scaledHeight
            }
        } else {
            // Portrait case. 3000x4000 into 1080x1920 gives a width of 3000*1920/4000 = 1440 >
            // 1080, so the height becomes 1920*1080/1440 = 1440, giving 1080x1440.
            val scaledWidth = originalWidth * newHeight / originalHeight
            if (scaledWidth > newWidth) {
                newHeight = newHeight * newWidth / scaledWidth
            } else {
                newWidth = scaledWidth
            }
        }

        // The core-ktx scale filters by default. A side rounded to 0 throws and ends in the catch.
        val scaledBitmap = bitmap.scale(newWidth, newHeight)
        // Inside the try, so a failure while displaying also shows the toast.
        MotionToolActivity.displayImage(motionActivity, scaledBitmap)
    } catch (e: Exception) {
        val string = motionActivity.getString(R.string.scale_failed)
        val toast = Toast(motionActivity)
        toast.duration = 0
        toast.setGravity(17, 0, 0)
        // Inflated with no parent; the view must contain the message TextView used on the next
        // line.
        val inflate = motionActivity.layoutInflater.inflate(R.layout.red_alert_toast, null)
        inflate.findViewById<TextView>(R.id.message).text = string
        toast.view = inflate
        toast.show()
    }
}
