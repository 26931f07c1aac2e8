// Stand-in for a PhotoView-style zoom attacher (scale matrix applied to an image view).
package zoom

import android.graphics.Matrix

abstract class ZoomAttacher {
    @JvmField
    val matrix = Matrix()

    @JvmField
    var minZoomScale = 1f

    abstract fun currentScale(): Float

    abstract fun applyMatrix()
}
