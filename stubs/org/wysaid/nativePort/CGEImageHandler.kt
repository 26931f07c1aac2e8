// Stand-in for the CGE engine's image handler (org.wysaid.nativePort, native GL, not served): runs
// its filter string over the image on the CPU through CGENativeLibrary.
package org.wysaid.nativePort

import android.graphics.Bitmap

class CGEImageHandler {
    private var image: Bitmap? = null
    private var config = ""
    private var result: Bitmap? = null

    fun initWithBitmap(bitmap: Bitmap?) {
        image = bitmap
        result = null
    }

    fun setFilterWithConfig(config: String) {
        this.config = config
    }

    /** Renders the image through the filter string at full intensity. */
    fun processFilters() {
        result = image?.let { CGENativeLibrary.filterImage_MultipleEffects(it, config, 1f) }
    }

    /** The image of the last processFilters; callers read it as a property or by its getter. */
    @get:JvmName("resultBitmap")
    val resultBitmap: Bitmap
        get() = checkNotNull(result) { "No image processed." }

    fun getResultBitmap(): Bitmap = resultBitmap

    /** Frees the handler's copy of the image; a result already read stays valid. */
    fun release() {
        image = null
        result = null
    }
}
