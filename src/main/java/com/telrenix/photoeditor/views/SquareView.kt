/*
 * Draws the picture through the style's mask and then its frame, all stretched to the view's
 * bounds. Without a style, onDraw is the plain image view's. setStyle and applySegment each change
 * one input and invalidate, so the next draw uses both the current picture and the current style.
 */
package com.telrenix.photoeditor.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import model.Segment
import styles.StyleOverlay

/**
 * The picture of the square tools. With a style set, the picture shows only where the style's
 * mask is opaque and the style's frame is drawn over it; without one it is a plain image view.
 */
class SquareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var style: StyleOverlay? = null
    private val maskPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        // DST_IN keeps the pixels already in the layer only where the mask has alpha, scaled by
        // that alpha.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    private val framePaint = Paint(Paint.FILTER_BITMAP_FLAG)

    fun setStyle(overlay: StyleOverlay) {
        style = overlay
        invalidate()
    }

    /** Shows the segmented picture in the square. */
    fun applySegment(segment: Segment) {
        setImageBitmap(segment.bitmap)
    }

    override fun onDraw(canvas: Canvas) {
        // Only setStyle assigns style, and it takes a non-null overlay, so once a style is set the
        // masked path stays in use.
        val overlay = style ?: return super.onDraw(canvas)
        val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // The picture is drawn into a layer of its own so the mask cuts only the picture, not
        // the views behind it.
        val layer = canvas.saveLayer(bounds, null)
        super.onDraw(canvas)
        // With a null source rect the whole mask is scaled to the bounds, whatever its own size.
        canvas.drawBitmap(overlay.mask, null, bounds, maskPaint)
        canvas.restoreToCount(layer)
        // Drawn after the layer is restored, so the frame is not cut by the mask.
        canvas.drawBitmap(overlay.frame, null, bounds, framePaint)
    }
}
