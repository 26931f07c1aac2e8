package com.telrenix.photoeditor.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector
import kotlin.math.abs

/**
 * The cut-out canvas of the erase screen. Mode 1 erases along the brush, 2 erases the tapped colour
 * (flood fill within the threshold), 3 draws a lasso that commit() cuts inside or outside, 4 brings
 * the original back along the brush, 0 leaves touches to the zoom layer. The brush point sits
 * offset pixels above the finger. Every edit is one history entry (path, brush size, colour, fill,
 * flood-filled points, erasing), so undo and redo replay the entries up to historyIndex on a fresh
 * copy of the original.
 */
class EraseView(context: Context) : ImageView(context), View.OnTouchListener {

    @JvmField var mode = 1
    @JvmField var offset = 0
    var radius = 20
    var touchEnabled = true

    // The first bitmap given; undo and redo start again from it
    var originalBitmap: Bitmap? = null
    private var bitmap: Bitmap? = null
    var bitmapWidth = 0
    var bitmapHeight = 0
    private var threshold = 30

    val paths = ArrayList<Path>()
    val brushSizes = ArrayList<Float>()
    val colors = ArrayList<Int>()
    val fills = ArrayList<Boolean>()
    val targetPointsHistory = ArrayList<Vector<Point>>()
    val erasingHistory = ArrayList<Boolean>()
    val history: List<Path> get() = paths
    var historyIndex = -1

    // Stroke width in bitmap pixels, colour and kind of the edit being made
    var brushSize = 40f
    var color = Color.TRANSPARENT
    var erasing = true
    var needsRedraw = false
    // A flood fill is running: touches wait for it
    var busy = false

    private var drawing = false
    private var stroke: Path? = null
    private var lasso: Path? = null
    private val last = FloatArray(2)
    private val touch = FloatArray(2)
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.RED
    }

    fun setMode(mode: Int) {
        this.mode = mode
        lasso = null
    }

    fun getOffset(): Int = offset

    fun setThreshold(value: Int) {
        threshold = value
    }

    fun setDrawing(value: Boolean) {
        drawing = value
        if (!value) {
            stroke = null
            lasso = null
        }
    }

    /** Draws on a copy: the caller may recycle its bitmap. */
    override fun setImageBitmap(bm: Bitmap?) {
        val copy = bm?.copy(Bitmap.Config.ARGB_8888, true)
        if (originalBitmap == null) originalBitmap = bm?.copy(Bitmap.Config.ARGB_8888, false)
        bitmap = copy
        bitmapWidth = copy?.width ?: 0
        bitmapHeight = copy?.height ?: 0
        super.setImageBitmap(copy)
    }

    fun getFinalBitmap(): Bitmap? = bitmap

    fun indexOf(x: Int, y: Int, width: Int): Int = y * width + x

    /** Erased pixels never match, so a fill stops at them. */
    fun colorMatches(pixel: Int, target: Int): Boolean =
        Color.alpha(pixel) != 0 &&
            abs(Color.red(pixel) - Color.red(target)) <= threshold &&
            abs(Color.green(pixel) - Color.green(target)) <= threshold &&
            abs(Color.blue(pixel) - Color.blue(target)) <= threshold

    /** Drops the entries after historyIndex: a new edit ends the redo list. */
    fun refreshHistory() {
        while (paths.size > historyIndex + 1) {
            val i = paths.size - 1
            paths.removeAt(i)
            brushSizes.removeAt(i)
            colors.removeAt(i)
            fills.removeAt(i)
            targetPointsHistory.removeAt(i)
            erasingHistory.removeAt(i)
        }
    }

    /** Replays the entries up to historyIndex on the bitmap (set back to the original first). */
    fun redraw() {
        val target = bitmap ?: return
        for (i in 0..historyIndex) {
            val points = targetPointsHistory[i]
            if (points.isNotEmpty()) {
                for (p in points) target.setPixel(p.x, p.y, Color.TRANSPARENT)
            } else {
                drawEntry(target, paths[i], brushSizes[i], fills[i], erasingHistory[i])
            }
        }
        invalidate()
    }

    /** Cuts the lasso: inside true erases what it encloses, false everything around it. */
    fun commit(inside: Boolean) {
        val area = lasso ?: return
        val target = bitmap ?: return
        area.close()
        if (!inside) area.fillType = Path.FillType.INVERSE_WINDING
        erasing = true
        addEntry(area, true)
        drawEntry(target, area, brushSize, true, true)
        lasso = null
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val target = bitmap
        if (!touchEnabled || busy || target == null) return false
        // View point under the brush, then the same point on the bitmap
        touch[0] = event.x
        touch[1] = event.y - offset
        val point = touch.copyOf()
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        inverse.mapPoints(point)
        val scale = FloatArray(9).also { imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        when (mode) {
            1, 4 -> when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    drawing = true
                    erasing = mode == 1
                    brushSize = radius * 2 / scale
                    stroke = Path().apply { moveTo(point[0], point[1]) }
                    drawEntry(target, Path().apply { moveTo(point[0], point[1]); lineTo(point[0], point[1]) }, brushSize, false, erasing)
                }
                else -> stroke?.let {
                    // Only the new piece is drawn now; the whole stroke goes into the history
                    drawEntry(target, Path().apply { moveTo(last[0], last[1]); lineTo(point[0], point[1]) }, brushSize, false, erasing)
                    it.lineTo(point[0], point[1])
                    if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                        addEntry(it, false)
                        stroke = null
                        drawing = false
                    }
                }
            }
            2 -> when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> drawing = true
                MotionEvent.ACTION_UP -> {
                    val x = point[0].toInt()
                    val y = point[1].toInt()
                    if (x in 0 until bitmapWidth && y in 0 until bitmapHeight && Color.alpha(target.getPixel(x, y)) != 0) {
                        busy = true
                        erasing = true
                        val targetColor = target.getPixel(x, y)
                        CoroutineScope(Dispatchers.Default).launch { floodFill(target, Point(x, y), targetColor) }
                    } else {
                        drawing = false
                    }
                }
            }
            3 -> when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> lasso = Path().apply { moveTo(point[0], point[1]) }
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> lasso?.lineTo(point[0], point[1])
            }
        }
        last[0] = point[0]
        last[1] = point[1]
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A finished flood fill also ends its tap cursor
        if (needsRedraw) {
            needsRedraw = false
            drawing = false
        }
        lasso?.let {
            val onView = Path(it)
            onView.transform(imageMatrix)
            canvas.drawPath(onView, cursorPaint)
        }
        if (drawing && mode != 3) canvas.drawCircle(touch[0], touch[1], radius.toFloat(), cursorPaint)
    }

    private fun addEntry(path: Path, fill: Boolean) {
        paths.add(historyIndex + 1, path)
        brushSizes.add(historyIndex + 1, brushSize)
        colors.add(historyIndex + 1, color)
        fills.add(historyIndex + 1, fill)
        targetPointsHistory.add(historyIndex + 1, Vector())
        erasingHistory.add(historyIndex + 1, erasing)
        historyIndex++
        refreshHistory()
    }

    /** Erasing clears along the path (or inside it for a fill); restoring paints the original back. */
    private fun drawEntry(target: Bitmap, path: Path, size: Float, fill: Boolean, erase: Boolean) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = if (fill) Paint.Style.FILL else Paint.Style.STROKE
            strokeWidth = size
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            if (erase) {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            } else {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                shader = BitmapShader(originalBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }
        }
        Canvas(target).drawPath(path, paint)
    }
}
