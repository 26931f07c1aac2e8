// Stand-in for GPUImage's base filter and filter group (jp.co.cyberagent.android.gpuimage.filter;
// the library renders with OpenGL ES, which this host lacks): filters run per pixel on the CPU.
package jp.co.cyberagent.android.gpuimage.filter

import android.graphics.Bitmap

/** The base filter leaves every pixel as it is; the other filters change the colours. */
open class GPUImageFilter {
    /** A new ARGB_8888 bitmap holding [source] with this filter applied. */
    internal fun filterBitmap(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        filterPixels(pixels, width, height)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** Filters the ARGB pixels in place: each colour goes through [filterRgb], alpha is kept. */
    internal open fun filterPixels(pixels: IntArray, width: Int, height: Int) {
        val rgb = FloatArray(3)
        for (i in pixels.indices) {
            val color = pixels[i]
            rgb[0] = (color shr 16 and 0xff) / 255f
            rgb[1] = (color shr 8 and 0xff) / 255f
            rgb[2] = (color and 0xff) / 255f
            filterRgb(rgb)
            pixels[i] = (color and -0x1000000) or (toChannel(rgb[0]) shl 16) or
                (toChannel(rgb[1]) shl 8) or toChannel(rgb[2])
        }
    }

    /** Changes one colour (red, green, blue in 0..1) in place; the base filter keeps it. */
    internal open fun filterRgb(rgb: FloatArray) {}
}

/** Applies its filters one after the other, in list order. */
open class GPUImageFilterGroup(private val filters: List<GPUImageFilter> = ArrayList()) : GPUImageFilter() {
    /**
     * There is no addFilter here, so the filters are fixed when the group is built, whereas
     * GPUImage's group can add them later.
     */
    override fun filterPixels(pixels: IntArray, width: Int, height: Int) {
        for (filter in filters) filter.filterPixels(pixels, width, height)
    }
}

/** A 0..1 value as a 0..255 channel, clamped. */
internal fun toChannel(value: Float): Int = (value.coerceIn(0f, 1f) * 255f + 0.5f).toInt()

/** Rec. 709 luminance of a 0..1 colour. */
internal fun luminance(rgb: FloatArray): Float = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2]
