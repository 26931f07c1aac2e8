// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the library renders with OpenGL ES,
// which this host lacks): holds an image and a filter and renders the filter on the CPU.
package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

@Suppress("UNUSED_PARAMETER")
class GPUImage(context: Context) {
    /**
     * Only CENTER_INSIDE is offered here; GPUImage also has CENTER_CROP.
     */
    enum class ScaleType { CENTER_INSIDE }

    private var image: Bitmap? = null
    private var filter = GPUImageFilter()

    fun setImage(bitmap: Bitmap?) {
        image = bitmap
    }

    /** No filter means the plain base filter, which keeps the image. */
    fun setFilter(filter: GPUImageFilter?) {
        this.filter = filter ?: GPUImageFilter()
    }

    /** The image rendered through the current filter, as a new bitmap. */
    val bitmapWithFilterApplied: Bitmap
        get() = filter.filterBitmap(checkNotNull(image) { "No image set." })
}
