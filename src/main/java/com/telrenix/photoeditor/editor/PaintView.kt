package com.telrenix.photoeditor.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * The paint tool's canvas: the photo, and over it a layer of finger strokes. Brush type 1 paints
 * in the brush colour and opacity; type 0 is the eraser, which clears strokes from the layer and
 * leaves the photo.
 */
class PaintView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    // Finished strokes, oldest first; undo moves the last one to undonePaths
    @JvmField
    val paths: MutableList<Pair<Path, Paint>> = ArrayList()
    @JvmField
    val undonePaths: MutableList<Pair<Path, Paint>> = ArrayList()
    // Set by undo; the layer is then rebuilt from paths in onSizeChanged
    @JvmField
    var undoRequested = false
    @JvmField
    var viewWidth = 0
    @JvmField
    var viewHeight = 0
    private val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var currentPath = Path()
    private var lastX = 0f
    private var lastY = 0f
    private var layer: Bitmap? = null
    private var layerCanvas: Canvas? = null

    init {
        brushPaint.color = Color.BLACK
        brushPaint.style = Paint.Style.STROKE
        brushPaint.strokeJoin = Paint.Join.ROUND
        brushPaint.strokeCap = Paint.Cap.ROUND
    }

    fun setBrushColor(color: Int) {
        brushPaint.color = color
    }

    /** Opacity in percent, 0..100. */
    fun setBrushOpacity(opacity: Int) {
        brushPaint.alpha = opacity * 255 / 100
    }

    fun setBrushType(type: Int) {
        brushPaint.xfermode = if (type == 0) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
    }

    fun setBrushStrokeWidth(width: Float) {
        brushPaint.strokeWidth = width
    }

    /**
     * A new layer of the view's size, with the kept strokes drawn again: after an undo this redraws
     * the layer without the removed stroke.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        if (w <= 0 || h <= 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for ((path, paint) in paths) {
            canvas.drawPath(path, paint)
        }
        layer = bitmap
        layerCanvas = canvas
        undoRequested = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        layer?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        // The brush stroke in progress; the eraser works on the layer directly
        if (brushPaint.xfermode == null) canvas.drawPath(currentPath, brushPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                currentPath = Path()
                currentPath.moveTo(x, y)
                lastX = x
                lastY = y
            }

            MotionEvent.ACTION_MOVE -> {
                currentPath.quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f)
                lastX = x
                lastY = y
                if (brushPaint.xfermode != null) layerCanvas?.drawPath(currentPath, brushPaint)
            }

            MotionEvent.ACTION_UP -> {
                currentPath.lineTo(x, y)
                layerCanvas?.drawPath(currentPath, brushPaint)
                paths.add(Pair(currentPath, Paint(brushPaint)))
                currentPath = Path()
            }

            else -> return false
        }
        invalidate()
        return true
    }
}
