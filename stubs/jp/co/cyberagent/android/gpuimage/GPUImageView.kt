// Stand-in for GPUImage's GPUImageView (jp.co.cyberagent.android.gpuimage; the library renders
// with OpenGL ES, which this host lacks): a view showing its image through the filter, rendered
// on the CPU each time the image or the filter changes.
package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlin.math.min
import kotlin.math.roundToInt

class GPUImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    val gpuImage = GPUImage(context)
    private var image: Bitmap? = null
    private var shown: Bitmap? = null
    private var ratio = 0f
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val frame = RectF()

    fun setImage(bitmap: Bitmap?) {
        image = bitmap
        gpuImage.setImage(bitmap)
        render()
    }

    fun setFilter(filter: GPUImageFilter?) {
        gpuImage.setFilter(filter)
        render()
    }

    /** CENTER_INSIDE is the one scale type: the whole image is drawn, as large as fits, centred. */
    @Suppress("UNUSED_PARAMETER")
    fun setScaleType(scaleType: GPUImage.ScaleType) {
        invalidate()
    }

    /** Width over height: the view measures itself to this ratio inside the space it is given. */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    private fun render() {
        // The full bitmap is filtered on the calling thread at every image or filter change,
        // whereas GPUImage renders through OpenGL ES, so large images make each setter slow.
        shown = if (image != null) gpuImage.bitmapWithFilterApplied else null
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio > 0f) {
            var width = measuredWidth
            var height = measuredHeight
            if (width / ratio < height) height = (width / ratio).roundToInt() else width = (height * ratio).roundToInt()
            setMeasuredDimension(width, height)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = shown ?: return
        val scale = min(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        val drawnWidth = bitmap.width * scale
        val drawnHeight = bitmap.height * scale
        frame.set((width - drawnWidth) / 2f, (height - drawnHeight) / 2f,
            (width + drawnWidth) / 2f, (height + drawnHeight) / 2f)
        canvas.drawBitmap(bitmap, null, frame, paint)
    }
}
