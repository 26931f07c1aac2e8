package sticker

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

/**
 * Something placed on the editor's canvas. Its content is drawn in its own width x height box;
 * matrix places that box on the canvas (move, scale, rotate, flip).
 */
abstract class Sticker {
    val matrix = Matrix()

    // A hidden sticker stays in the list but is not drawn.
    var visible = true

    abstract val width: Int
    abstract val height: Int

    abstract fun draw(canvas: Canvas)

    abstract fun setAlpha(alpha: Int)

    /** The four corners on the canvas: left-top, right-top, left-bottom, right-bottom (x, y). */
    fun mappedCorners(): FloatArray {
        val w = width.toFloat()
        val h = height.toFloat()
        val points = floatArrayOf(0f, 0f, w, 0f, 0f, h, w, h)
        matrix.mapPoints(points)
        return points
    }

    fun mappedCenter(): PointF {
        val point = floatArrayOf(width / 2f, height / 2f)
        matrix.mapPoints(point)
        return PointF(point[0], point[1])
    }

    /** Whether the canvas point (x, y) falls on the sticker's box. */
    fun contains(x: Float, y: Float): Boolean {
        val inverse = Matrix()
        if (!matrix.invert(inverse)) return false
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        return point[0] >= 0 && point[1] >= 0 && point[0] <= width && point[1] <= height
    }
}
