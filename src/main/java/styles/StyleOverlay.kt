package styles

import android.graphics.Bitmap

/**
 * One square style: the mask that cuts the picture to the style's shape (opaque where the picture
 * shows) and the frame drawn over it. SquareView stretches both to its bounds.
 */
class StyleOverlay(val mask: Bitmap, val frame: Bitmap)
