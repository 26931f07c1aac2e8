// Stand-in for Huawei ML Kit's frame (com.huawei.hms.mlsdk.common, not served): the bitmap to analyse.
package com.huawei.hms.mlsdk.common

import android.graphics.Bitmap

class MLFrame private constructor(internal val bitmap: Bitmap?) {
    class Creator {
        private var bitmap: Bitmap? = null

        fun setBitmap(bitmap: Bitmap?): Creator {
            this.bitmap = bitmap
            return this
        }

        fun create(): MLFrame = MLFrame(bitmap)
    }

    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap?): MLFrame = MLFrame(bitmap)
    }
}
