// Stand-in for GPUImage's colour filters (jp.co.cyberagent.android.gpuimage.filter; the library
// renders with OpenGL ES, which this host lacks): each computes its effect per pixel on the CPU.
// A filter built without values leaves the image unchanged until its setter is called.
package jp.co.cyberagent.android.gpuimage.filter

import android.graphics.Bitmap
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/** Adds [brightness] (-1..1) to every channel. */
class GPUImageBrightnessFilter(private val brightness: Float) : GPUImageFilter() {
    /**
     * There is no setBrightness or no-arg constructor here, unlike GPUImage, so the amount is
     * fixed.
     */
    override fun filterRgb(rgb: FloatArray) {
        for (i in 0..2) rgb[i] += brightness
    }
}

/** Stretches the channels away from mid grey: 1 keeps the image, 0 turns it grey. */
class GPUImageContrastFilter : GPUImageFilter() {
    /**
     * This starts at 1, whereas GPUImage's no-arg contrast filter starts at 1.2.
     */
    private var contrast = 1f

    fun setContrast(contrast: Float) {
        this.contrast = contrast
    }

    override fun filterRgb(rgb: FloatArray) {
        for (i in 0..2) rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f
    }
}

/** Exposure in stops: every channel is multiplied by 2^exposure. */
class GPUImageExposureFilter : GPUImageFilter() {
    private var gain = 1f

    fun setExposure(exposure: Float) {
        gain = 2f.pow(exposure)
    }

    override fun filterRgb(rgb: FloatArray) {
        for (i in 0..2) rgb[i] *= gain
    }
}

/**
 * Shadows (0 keeps them) lift the dark tones, highlights (1 keeps them) below 1 pull the bright
 * tones down; the colour is scaled by the new luminance over the old.
 */
class GPUImageHighlightShadowFilter : GPUImageFilter() {
    private var shadows = 0f
    private var highlights = 1f

    fun setShadows(shadows: Float) {
        this.shadows = shadows
    }

    fun setHighlights(highlights: Float) {
        this.highlights = highlights
    }

    override fun filterRgb(rgb: FloatArray) {
        val lum = luminance(rgb)
        if (lum <= 0f) return
        val dark = 1f - lum
        // The shadow lift peaks at a third of full luminance, the highlight cut at two thirds.
        val target = lum + 2f * shadows * lum * dark * dark - 2f * (1f - highlights) * lum * lum * dark
        // GPUImage's shader uses another curve; here, luminance 1/3 with shadows 1 gives 1/3 +
        // 8/27 ≈ 0.63, a scale of about 1.89.
        val scale = target / lum
        for (i in 0..2) rgb[i] *= scale
    }
}

/** Turns the hue by [setHue] degrees around the grey axis, keeping luminance. */
class GPUImageHueFilter : GPUImageFilter() {
    /**
     * This starts as the identity, whereas GPUImage's no-arg hue filter starts at 90 degrees and
     * rotates in YIQ space.
     */
    private val matrix = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    fun setHue(hue: Float) {
        val angle = Math.toRadians(hue.toDouble())
        val c = cos(angle).toFloat()
        val s = sin(angle).toFloat()
        // The hue-rotation colour matrix of the W3C filter effects (feColorMatrix hueRotate).
        matrix[0] = 0.213f + c * 0.787f - s * 0.213f
        matrix[1] = 0.715f - c * 0.715f - s * 0.715f
        matrix[2] = 0.072f - c * 0.072f + s * 0.928f
        matrix[3] = 0.213f - c * 0.213f + s * 0.143f
        matrix[4] = 0.715f + c * 0.285f + s * 0.140f
        matrix[5] = 0.072f - c * 0.072f - s * 0.283f
        matrix[6] = 0.213f - c * 0.213f - s * 0.787f
        matrix[7] = 0.715f - c * 0.715f + s * 0.715f
        matrix[8] = 0.072f + c * 0.928f + s * 0.072f
    }

    override fun filterRgb(rgb: FloatArray) {
        val r = rgb[0]
        val g = rgb[1]
        val b = rgb[2]
        for (i in 0..2) rgb[i] = matrix[i * 3] * r + matrix[i * 3 + 1] * g + matrix[i * 3 + 2] * b
    }
}

/** Mixes each colour with its grey: 0 is grey, 1 keeps the image, above 1 saturates. */
class GPUImageSaturationFilter : GPUImageFilter() {
    private var saturation = 1f

    fun setSaturation(saturation: Float) {
        this.saturation = saturation
    }

    override fun filterRgb(rgb: FloatArray) {
        val lum = luminance(rgb)
        for (i in 0..2) rgb[i] = lum + (rgb[i] - lum) * saturation
    }
}

/** Raises the saturation of dull colours more than that of already vivid ones; 0 keeps the image. */
class GPUImageVibranceFilter : GPUImageFilter() {
    private var vibrance = 0f

    fun setVibrance(vibrance: Float) {
        this.vibrance = vibrance
    }

    override fun filterRgb(rgb: FloatArray) {
        val chroma = max(rgb[0], max(rgb[1], rgb[2])) - min(rgb[0], min(rgb[1], rgb[2]))
        // GPUImage's shader mixes each channel with the largest one instead; here, a chroma of 0.2
        // with vibrance 1 gives an amount of 1.8.
        val amount = 1f + vibrance * (1f - chroma)
        val lum = luminance(rgb)
        for (i in 0..2) rgb[i] = lum + (rgb[i] - lum) * amount
    }
}

/**
 * White balance for light of [setTemperature] kelvin (5000 keeps the image; higher warms, lower
 * cools, by the mired shift from 5000 K) and a tint (-100..100; positive takes green away).
 */
class GPUImageWhiteBalanceFilter : GPUImageFilter() {
    private var temperature = 5000f
    private var tint = 0f

    fun setTemperature(temperature: Float) {
        this.temperature = temperature
    }

    fun setTint(tint: Float) {
        this.tint = tint
    }

    override fun filterRgb(rgb: FloatArray) {
        // This is not GPUImage's warm-overlay blend; here, 6500 K gives (200 − 153.8) / 150 ≈
        // 0.31, so red is multiplied by 1.08 and blue by 0.92.
        val warmth = (1_000_000f / 5000f - 1_000_000f / temperature) / 150f
        rgb[0] *= 1f + 0.25f * warmth
        rgb[1] *= 1f - 0.25f * tint / 100f
        rgb[2] *= 1f - 0.25f * warmth
    }
}

/** Sharpens by the Laplacian of the four neighbours, weighted by the sharpness; 0 keeps the image. */
class GPUImageSharpenFilter : GPUImageFilter() {
    private var sharpness = 0f

    fun setSharpness(sharpness: Float) {
        this.sharpness = sharpness
    }

    override fun filterPixels(pixels: IntArray, width: Int, height: Int) {
        if (sharpness == 0f) return
        val source = pixels.copyOf()
        for (y in 0 until height) {
            val up = max(y - 1, 0) * width
            val row = y * width
            val down = min(y + 1, height - 1) * width
            for (x in 0 until width) {
                val left = source[row + max(x - 1, 0)]
                val right = source[row + min(x + 1, width - 1)]
                val top = source[up + x]
                val bottom = source[down + x]
                val center = source[row + x]
                var color = center and -0x1000000
                for (shift in 16 downTo 0 step 8) {
                    val around = (left shr shift and 0xff) + (right shr shift and 0xff) +
                        (top shr shift and 0xff) + (bottom shr shift and 0xff)
                    val value = (center shr shift and 0xff) * (1f + 4f * sharpness) - sharpness * around
                    color = color or (toChannel(value / 255f) shl shift)
                }
                pixels[row + x] = color
            }
        }
    }
}

/**
 * Maps each colour through a lookup table image (the 512x512 layout: 8x8 tiles of 64x64, blue
 * picks the tile, red the column, green the row), mixed with the original by [intensity] (0..1).
 */
class GPUImageLookupFilter(private val intensity: Float) : GPUImageFilter() {
    private var table: IntArray? = null
    private var tableWidth = 0
    private var tableHeight = 0

    fun setBitmap(bitmap: Bitmap) {
        tableWidth = bitmap.width
        tableHeight = bitmap.height
        table = IntArray(tableWidth * tableHeight).also {
            bitmap.getPixels(it, 0, tableWidth, 0, 0, tableWidth, tableHeight)
        }
    }

    override fun filterRgb(rgb: FloatArray) {
        val lut = table ?: return
        val tileWidth = tableWidth / 8
        val tileHeight = tableHeight / 8
        if (tileWidth == 0 || tileHeight == 0) return
        // Blue falls between two of the 64 tiles: both are read and blended.
        val blue = rgb[2].coerceIn(0f, 1f) * 63f
        val low = floor(blue).toInt()
        val high = min(low + 1, 63)
        val fraction = blue - low
        // The nearest table pixel is taken here, whereas GPUImage samples with linear filtering;
        // on a 512x512 table, blue 0.5 blends tiles 31 and 32 equally.
        val x = (rgb[0].coerceIn(0f, 1f) * (tileWidth - 1) + 0.5f).toInt()
        val y = (rgb[1].coerceIn(0f, 1f) * (tileHeight - 1) + 0.5f).toInt()
        val lowColor = lut[(low / 8 * tileHeight + y) * tableWidth + low % 8 * tileWidth + x]
        val highColor = lut[(high / 8 * tileHeight + y) * tableWidth + high % 8 * tileWidth + x]
        for (i in 0..2) {
            val shift = 16 - 8 * i
            val looked = ((lowColor shr shift and 0xff) * (1f - fraction) +
                (highColor shr shift and 0xff) * fraction) / 255f
            rgb[i] += (looked - rgb[i]) * intensity
        }
    }
}
