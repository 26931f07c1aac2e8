/*
 * Builds ColorMatrix filters for the adjustment bars. adjustmentFilter turns hue about the grey
 * axis and leaves alpha unchanged.
 */
package colors

import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter

/**
 * Colour filters of the tools' adjustment bars.
 */
object ColorFilters {

    /** Turns the hue by value degrees (the bars give -100..100); 0 leaves the colours. */
    @JvmStatic
    fun adjustmentFilter(value: Float): ColorFilter {
        val matrix = ColorMatrix()
        // Hue turns about the grey axis, with the usual luminance weights
        val angle = Math.toRadians(value.coerceIn(-180f, 180f).toDouble())
        val cos = Math.cos(angle).toFloat()
        val sin = Math.sin(angle).toFloat()
        val lr = 0.213f
        val lg = 0.715f
        val lb = 0.072f
        // In every row the first three terms sum to 1 at any angle, because 0.213 + 0.715 + 0.072
        // = 1, so greys stay grey. At value 0, cos is 1 and sin is 0, which gives the identity
        // matrix. All offsets are 0.
        matrix.set(floatArrayOf(
            lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0f, 0f,
            lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * (-0.283f), 0f, 0f,
            lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        ))
        return ColorMatrixColorFilter(matrix)
    }
}
