/*
 * Draws one colour cell from two paints on the same rounded rectangle: fill first, then outline.
 * Each setter changes one paint or the radius and invalidates, so they can be called in any order.
 */
package com.telrenix.photoeditor.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A colour cell of the colour lists: a rounded rectangle filled with the colour and outlined with
 * the stroke colour (the list's selection mark).
 */
class ColorSwatchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        // Transparent until setStrokeColor, so a cell shows no outline until the list marks it.
        color = Color.TRANSPARENT
    }
    /**
     * Held in pixels; the default is 8 dp.
     */
    private var cornerRadius = 8 * resources.displayMetrics.density
    private val rect = RectF()

    fun setColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    /** Corner radius in dp; 0 gives square corners. */
    fun setCornerRadius(radius: Int) {
        cornerRadius = radius * resources.displayMetrics.density
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // view: at density 2 the 6 px stroke gives a 3 px inset.
        val inset = strokePaint.strokeWidth / 2
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)
    }
}
