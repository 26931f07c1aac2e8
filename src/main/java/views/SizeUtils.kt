package views

import android.content.Context
import android.graphics.Bitmap

/**
 * The app's clamping and sizing helpers.
 */
object SizeUtils {
    /** value kept within min..max. */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = Math.max(min, Math.min(max, value))

    /** value kept within 0..max. */
    @JvmStatic
    fun clamp(value: Int, max: Int): Int = Math.max(0, Math.min(max, value))

    /** dp converted to pixels of the context's screen. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * bitmap scaled to fit inside width x height, keeping its aspect ratio (integer division, as the
     * erase screen fits its source).
     */
    @JvmStatic
    fun scaleToFit(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        var w = width
        var h = height
        if (bitmap.width >= bitmap.height) {
            val fitted = bitmap.height * w / bitmap.width
            if (fitted > h) w = w * h / fitted else h = fitted
        } else {
            val fitted = bitmap.width * h / bitmap.height
            if (fitted > w) h = h * w / fitted else w = fitted
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }
}
