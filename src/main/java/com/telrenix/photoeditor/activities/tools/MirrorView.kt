/*
 * Draws a mirror layout by cutting one part of the shared bitmap, centre-cropped to the shape of a
 * cell, and drawing it into every cell of a grid with per-cell flips from LAYOUTS. Its size comes
 * only from update, and onMeasure reports that size whatever the parent asks. In 3D mode the
 * overlay btm is stretched over the whole canvas after the cells are drawn.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import imagefile.BitmapHelper

/**
 * The mirror screen's canvas, viewWidth x viewHeight: the shared picture cut and mirrored after
 * the layout of currentMode, and in 3D mode the overlay btm drawn over the whole canvas.
 */
class MirrorView(
    context: Context,
    activity: MirrorToolActivity,
    private var viewWidth: Int,
    private var viewHeight: Int
) : View(context) {

    /**
     * Turns on the overlay pass in onDraw. Even when it is true, the pass is skipped while btm is
     * null or recycled.
     */
    var d3Mode = false

    /** A flat layout, 0..13; the 3D presets use 20..25, which reuse the first six layouts. */
    var currentMode = 0

    /** The 3D overlay, drawn in 3D mode. */
    var btm: Bitmap? = null

    /**
     * Read once, when the view is built; onDraw always draws from this reference.
     */
    private val source: Bitmap = BitmapHelper.sharedBitmap()
    /**
     * Filtering smooths the bitmap as the cut is scaled into each cell.
     */
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * Takes the canvas size. redraw false leaves the redraw to the caller, which first loads the
     * 3D overlay and then posts it.
     */
    fun update(width: Int, height: Int, redraw: Boolean) {
        viewWidth = width
        viewHeight = height
        // Makes the parent measure again, so onMeasure reports the new size.
        requestLayout()
        if (redraw) invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, so the parent cannot resize the view away from the size
        // set through update.
        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // Modes 20 and up subtract 20, so 20..25 draw layouts 0..5. Any index outside LAYOUTS
        // throws.
        val layout = LAYOUTS[if (currentMode >= 20) currentMode - 20 else currentMode]
        val cols = layout[0].toInt()
        val rows = layout[1].toInt()
        val cellWidth = width.toFloat() / cols
        val cellHeight = height.toFloat() / rows
        // The part of the picture every cell shows, cut to the cells' proportions around its
        // centre.
        val partLeft = layout[2] * source.width
        val partTop = layout[3] * source.height
        val partWidth = (layout[4] - layout[2]) * source.width
        val partHeight = (layout[5] - layout[3]) * source.height
        // The larger ratio makes the cut cover the whole cell with no gap. Example: layout 0, a
        // 2000x1000 picture and a 1000x400 view give 500x400 cells and a 1000x1000 part. The scale
        // is max(0.5, 0.4) = 0.5, so the cut is 1000x800, starts at top 100, and becomes Rect(0,
        // 100, 1000, 900).
        val scale = maxOf(cellWidth / partWidth, cellHeight / partHeight)
        val cutWidth = cellWidth / scale
        val cutHeight = cellHeight / scale
        val cutLeft = (partLeft + (partWidth - cutWidth) / 2).toInt()
        val cutTop = (partTop + (partHeight - cutHeight) / 2).toInt()
        val part = Rect(cutLeft, cutTop, cutLeft + cutWidth.toInt(), cutTop + cutHeight.toInt())
        // Cells run row by row; in a 2x2 grid, cell 3 is at column 1, row 1. Each layout therefore
        // needs one flip entry per cell after its first six values.
        for (cell in 0 until cols * rows) {
            val left = cell % cols * cellWidth
            val top = cell / cols * cellHeight
            val target = RectF(left, top, left + cellWidth, top + cellHeight)
            // Flip bits per cell: 1 mirrors left-right, 2 top-bottom.
            val flip = layout[6 + cell].toInt()
            // save and restore keep each cell's flip from carrying into the next cell.
            canvas.save()
            // Scaling by -1 about the cell's centre mirrors the cell in place. Flip 3 mirrors both
            // ways, which turns the cell half round.
            canvas.scale(
                if (flip and 1 != 0) -1f else 1f,
                if (flip and 2 != 0) -1f else 1f,
                target.centerX(),
                target.centerY()
            )
            canvas.drawBitmap(source, part, target, paint)
            canvas.restore()
        }
        val overlay = btm
        // Drawn last so it covers every cell. Drawing a recycled bitmap would throw, hence the
        // isRecycled check.
        if (d3Mode && overlay != null && !overlay.isRecycled) {
            canvas.drawBitmap(overlay, null, RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
        }
    }

    companion object {
        /**
         * Per layout: columns, rows, the part of the picture shown (left, top, right, bottom as
         * fractions), then the flip bits of each cell, row by row.
         */
        private val LAYOUTS = arrayOf(
            floatArrayOf(2f, 1f, 0f, 0f, 0.5f, 1f, 0f, 1f),          // 0 left half, mirrored right
            floatArrayOf(2f, 1f, 0.5f, 0f, 1f, 1f, 1f, 0f),          // 1 right half, mirrored left
            floatArrayOf(1f, 2f, 0f, 0f, 1f, 0.5f, 0f, 2f),          // 2 top half, mirrored down
            floatArrayOf(1f, 2f, 0f, 0.5f, 1f, 1f, 2f, 0f),          // 3 bottom half, mirrored up
            floatArrayOf(2f, 2f, 0f, 0f, 0.5f, 0.5f, 0f, 1f, 2f, 3f), // 4 top-left quarter, four ways
            floatArrayOf(2f, 2f, 0.5f, 0f, 1f, 0.5f, 1f, 0f, 3f, 2f), // 5 top-right quarter
            floatArrayOf(2f, 2f, 0f, 0.5f, 0.5f, 1f, 2f, 3f, 0f, 1f), // 6 bottom-left quarter
            floatArrayOf(2f, 2f, 0.5f, 0.5f, 1f, 1f, 3f, 2f, 1f, 0f), // 7 bottom-right quarter
            floatArrayOf(2f, 1f, 0f, 0f, 0.5f, 1f, 0f, 3f),          // 8 left half, turned round
            floatArrayOf(2f, 1f, 0.5f, 0f, 1f, 1f, 3f, 0f),          // 9 right half, turned round
            floatArrayOf(1f, 2f, 0f, 0f, 1f, 0.5f, 0f, 3f),          // 10 top half, turned round
            floatArrayOf(1f, 2f, 0f, 0.5f, 1f, 1f, 3f, 0f),          // 11 bottom half, turned round
            floatArrayOf(2f, 1f, 0f, 0f, 1f, 1f, 0f, 1f),            // 12 whole picture, side by side
            floatArrayOf(1f, 2f, 0f, 0f, 1f, 1f, 0f, 2f)             // 13 whole picture, one above
        )
    }
}
