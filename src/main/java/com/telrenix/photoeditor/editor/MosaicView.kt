/*
 * Lets the user paint a mosaic over an image, with strokes drawn by a paint whose shader tiles a
 * supplied mosaic bitmap. Touch events build a smoothed path, and on lift it is frozen into a
 * MosaicAction pushed onto both strokes and undoStack. onDraw replays strokes, then the live path
 * and a brush-outline circle. composeBitmap flattens the result at the original image's size, and
 * setMosaicItem sets the pattern used by later strokes.
 */
package com.telrenix.photoeditor.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.telrenix.photoeditor.R
import java.util.Stack

class MosaicView : AppCompatImageView {
    private var touchX: Float = 0.0f
    private var touchY: Float = 0.0f
    private var lastX: Float = 0.0f
    private var lastY: Float = 0.0f
    private var drawing: Boolean = false
    private var brushSize = 100
    /**
     * Each finished stroke is pushed here and onto strokes; a new touch clears redoStack but
     * neither of these.
     */
    val undoStack: Stack<MosaicAction> = Stack()
    val strokes: Stack<MosaicAction> = Stack()
    val redoStack: Stack<MosaicAction> = Stack()
    private val mosaicPaint = Paint()
    private val cursorPaint = Paint()
    private var currentPath = Path()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The later call wins, so the view draws in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mosaicPaint.isAntiAlias = true
        mosaicPaint.isDither = true
        mosaicPaint.style = Paint.Style.FILL
        mosaicPaint.strokeJoin = Paint.Join.ROUND
        mosaicPaint.strokeCap = Paint.Cap.ROUND
        mosaicPaint.strokeWidth = brushSize.toFloat()
        mosaicPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        mosaicPaint.style = Paint.Style.STROKE
        cursorPaint.isAntiAlias = true
        cursorPaint.isDither = true
        cursorPaint.color = ContextCompat.getColor(this.context, R.color.black)
        // 2 dp truncated to whole pixels: at density 2.625 that is 5.25, so 5 px.
        cursorPaint.strokeWidth = (2 * context.resources.displayMetrics.density).toInt().toFloat()
        cursorPaint.style = Paint.Style.STROKE
    }

    override fun setImageBitmap(bitmap: Bitmap) {
        super.setImageBitmap(bitmap)
    }

    fun composeBitmap(original: Bitmap, bitmap: Bitmap): Bitmap {
        // Sized to the view, so the original is stretched to the view bounds and the strokes land
        // at the same coordinates as on screen.
        val image =
            Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        var canvas = Canvas(image)
        canvas.drawBitmap(
            original,
            null,
            RectF(0.0f, 0.0f, this.width.toFloat(), this.height.toFloat()),
            null
        )
        for (action in strokes) {
            canvas.drawPath(action.path, action.paint)
        }

        val result =
            Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(result)
        // bitmap forms the bottom layer, then the view-sized image, which already holds original
        // plus strokes, is scaled back onto it at the original's size.
        canvas.drawBitmap(
            bitmap,
            null,
            RectF(0.0f, 0.0f, original.width.toFloat(), original.height.toFloat()),
            null
        )
        canvas.drawBitmap(
            image,
            null,
            RectF(0.0f, 0.0f, original.width.toFloat(), original.height.toFloat()),
            null
        )

        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (action in strokes) {
            canvas.drawPath(action.path, action.paint)
        }
        canvas.drawPath(currentPath, mosaicPaint)
        if (drawing) {
            // Integer division, so a brush size of 101 gives a radius of 50.
            val radius = (brushSize / 2).toFloat()
            canvas.drawCircle(touchX, touchY, radius, cursorPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.x
        val y = event.y
        touchX = x
        touchY = y
        if (action == MotionEvent.ACTION_DOWN) {
            drawing = true
            lastX = x
            lastY = y
            touchX = x
            touchY = y
            redoStack.clear()
            currentPath.reset()
            currentPath.moveTo(x, y)
            invalidate()
        } else if (action == MotionEvent.ACTION_UP) {
            drawing = false
            val mosaicAction = MosaicAction()
            // Copies both so that later setSize or setMosaicItem calls on mosaicPaint do not
            // change strokes already made.
            mosaicAction.paint = Paint(mosaicPaint)
            mosaicAction.path = Path(currentPath)
            strokes.push(mosaicAction)
            undoStack.push(mosaicAction)
            currentPath = Path()
            invalidate()
        } else if (action == MotionEvent.ACTION_MOVE) {
            synchronized(this) {
                // Curves toward the midpoint with the last touch as control point: last (10,10)
                // and new (20,30) give control (10,10) and end (15,20).
                currentPath.quadTo(lastX, lastY, (lastX + x) / 2.0f, (lastY + y) / 2.0f)
                lastX = x
                lastY = y
            }
            invalidate()
        }
        return true
    }

    fun setMosaicItem(bitmap: Bitmap) {
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        mosaicPaint.shader = bitmapShader
    }

    fun setSize(size: Int) {

        brushSize = size
        mosaicPaint.strokeWidth = size.toFloat()
        // Shows the cursor circle at the view center as a size preview, and it stays until the
        // next touch lift sets drawing to false.
        drawing = true
        touchX = (width / 2).toFloat()
        touchY = (height / 2).toFloat()
        invalidate()
    }
}
