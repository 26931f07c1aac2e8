// Stand-in for Huawei ML Kit image segmentation (com.huawei.hms.mlsdk.imgseg, not served): the
// foreground is computed on the CPU as the pixels that differ clearly from the image's border
// colour; the rest turn transparent.
package com.huawei.hms.mlsdk.imgseg

import android.graphics.Bitmap
import android.util.SparseArray
import com.huawei.hmf.tasks.Task
import com.huawei.hms.mlsdk.common.MLFrame
import java.io.IOException
import kotlin.math.abs

class MLImageSegmentation internal constructor(val foreground: Bitmap?)

object MLImageSegmentationScene {
    const val FOREGROUND_ONLY = 2
}

/** The analyzer computes the same foreground whatever the settings, so none are kept. */
class MLImageSegmentationSetting private constructor() {
    class Factory {
        fun setAnalyzerType(analyzerType: Int) = this

        fun setExact(exact: Boolean) = this

        fun setScene(scene: Int) = this

        fun create() = MLImageSegmentationSetting()
    }

    companion object {
        const val BODY_SEG = 0
    }
}

/** Every analyzer type and scene gets the same border-colour foreground. */
class MLImageSegmentationAnalyzer internal constructor() {
    /** The result reaches the success listener on the main looper; a frame without a bitmap fails. */
    fun asyncAnalyseFrame(frame: MLFrame): Task<MLImageSegmentation> = Task { segment(frame) }

    /** The result under key 0; empty for a frame without a bitmap. */
    fun analyseFrame(frame: MLFrame): SparseArray<MLImageSegmentation> {
        val results = SparseArray<MLImageSegmentation>()
        if (frame.bitmap != null) results.put(0, segment(frame))
        return results
    }

    /** Nothing is held between frames, so there is nothing to free. */
    @Throws(IOException::class)
    fun stop() {}

    /**
     * ML Kit uses a trained model, but here the foreground is only what differs in colour from the
     * border average, so a subject that matches its surroundings vanishes.
     */
    private fun segment(frame: MLFrame): MLImageSegmentation {
        val bitmap = frame.bitmap ?: throw IllegalArgumentException("The frame has no bitmap.")
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // The average colour of the outermost rows and columns stands for the background.
        var red = 0L
        var green = 0L
        var blue = 0L
        var count = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (y != 0 && y != height - 1 && x != 0 && x != width - 1) continue
                val color = pixels[y * width + x]
                red += color shr 16 and 0xff
                green += color shr 8 and 0xff
                blue += color and 0xff
                count++
            }
        }
        val r = (red / count).toInt()
        val g = (green / count).toInt()
        val b = (blue / count).toInt()
        for (i in pixels.indices) {
            val color = pixels[i]
            val distance = abs((color shr 16 and 0xff) - r) + abs((color shr 8 and 0xff) - g) + abs((color and 0xff) - b)
            // For example, a border average of (200, 200, 200) and a pixel of (180, 190, 230) give
            // 20 + 10 + 30 = 60, which is below 90, so the pixel keeps its colour with alpha 0.
            if (distance < BACKGROUND_DISTANCE) pixels[i] = color and 0x00ffffff
        }
        val foreground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        foreground.setPixels(pixels, 0, width, 0, 0, width, height)
        return MLImageSegmentation(foreground)
    }

    companion object {
        /** Summed channel difference (0..765) below which a pixel counts as background. */
        private const val BACKGROUND_DISTANCE = 90
    }
}
