package com.telrenix.photoeditor.editor

import android.graphics.Paint
import android.graphics.Path

/**
 * One finished mosaic stroke: its path and a copy of the paint it was drawn with.
 */
class MosaicAction {
    var paint = Paint()
    var path = Path()
}
