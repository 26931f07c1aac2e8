// Stand-in for the CGE engine's native library (org.wysaid.nativePort, native GL, not served): the
// filter strings the app uses ("@blur lerp v", "@adjust saturation s", "@selcolor channel(c,m,y,k)")
// computed on the CPU.
package org.wysaid.nativePort

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object CGENativeLibrary {
    /**
     * Runs every effect of [config] (each starts with '@') over [bitmap], in order, and mixes the
     * result with the original by [intensity] (1 is the full effect). Returns a new bitmap.
     */
    @JvmStatic
    fun filterImage_MultipleEffects(bitmap: Bitmap, config: String, intensity: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val source = IntArray(width * height)
        bitmap.getPixels(source, 0, width, 0, 0, width, height)
        val pixels = source.copyOf()
        for (effect in config.split('@')) {
            val words = effect.trim().split(Regex("\\s+"), 2)
            val arguments = words.getOrElse(1) { "" }
            // Effect names other than these three are skipped and leave the pixels unchanged here,
            // while the CGE engine also runs others such as curve.
            when (words[0]) {
                "blur" -> blur(pixels, width, height, arguments)
                "adjust" -> adjust(pixels, arguments)
                "selcolor" -> selectiveColor(pixels, arguments)
            }
        }
        if (intensity != 1f) {
            for (i in pixels.indices) {
                var color = pixels[i] and -0x1000000
                for (shift in 16 downTo 0 step 8) {
                    val from = source[i] shr shift and 0xff
                    val to = pixels[i] shr shift and 0xff
                    color = color or ((from + (to - from) * intensity).roundToInt().coerceIn(0, 255) shl shift)
                }
                pixels[i] = color
            }
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * "lerp v": a blur of strength v (0 none, 1 a radius of a sixteenth of the shorter side), three
     * box passes each way, which comes close to a gaussian.
     */
    private fun blur(pixels: IntArray, width: Int, height: Int, arguments: String) {
        val words = arguments.split(Regex("\\s+"))
        if (words[0] != "lerp") return
        val level = words.getOrNull(1)?.toFloatOrNull() ?: return
        val radius = (level * min(width, height) / 16f).roundToInt()
        if (radius < 1) return
        val buffer = IntArray(pixels.size)
        repeat(3) {
            boxBlur(pixels, buffer, height, width, 1, width, radius)
            boxBlur(buffer, pixels, width, height, width, 1, radius)
        }
    }

    /**
     * Averages each of [lines] lines of [length] pixels (neighbours [step] apart, lines
     * [lineStep] apart) over a window of 2*radius+1, the edge pixels repeated past the ends.
     */
    private fun boxBlur(from: IntArray, to: IntArray, lines: Int, length: Int, step: Int, lineStep: Int, radius: Int) {
        val window = 2 * radius + 1
        val sums = IntArray(4)
        for (line in 0 until lines) {
            val base = line * lineStep
            sums.fill(0)
            for (k in -radius..radius) add(sums, from[base + k.coerceIn(0, length - 1) * step], 1)
            for (i in 0 until length) {
                to[base + i * step] = (sums[0] / window shl 24) or (sums[1] / window shl 16) or
                    (sums[2] / window shl 8) or (sums[3] / window)
                add(sums, from[base + (i - radius).coerceIn(0, length - 1) * step], -1)
                add(sums, from[base + (i + radius + 1).coerceIn(0, length - 1) * step], 1)
            }
        }
    }

    private fun add(sums: IntArray, color: Int, sign: Int) {
        sums[0] += sign * (color ushr 24)
        sums[1] += sign * (color shr 16 and 0xff)
        sums[2] += sign * (color shr 8 and 0xff)
        sums[3] += sign * (color and 0xff)
    }

    /** "saturation s": each colour mixed with its grey, 0 grey, 1 unchanged. */
    private fun adjust(pixels: IntArray, arguments: String) {
        val words = arguments.split(Regex("\\s+"))
        // Only saturation is read here; other adjust kinds that the CGE engine takes, such as
        // brightness or contrast, leave the pixels unchanged.
        if (words[0] != "saturation") return
        val saturation = words.getOrNull(1)?.toFloatOrNull() ?: return
        val rgb = FloatArray(3)
        for (i in pixels.indices) {
            unpack(pixels[i], rgb)
            val lum = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2]
            for (c in 0..2) rgb[c] = lum + (rgb[c] - lum) * saturation
            pixels[i] = pack(pixels[i], rgb)
        }
    }

    /**
     * "channel(c,m,y,k)", one or more: selective colour. Pixels of the named colour (red, green,
     * blue, cyan, magenta, yellow), weighted by how strongly they are of it, get more (positive)
     * or less (negative, -1..1) cyan, magenta, yellow and black ink, relative to what they hold.
     */
    private fun selectiveColor(pixels: IntArray, arguments: String) {
        val groups = Regex("(\\w+)\\s*\\(([^)]*)\\)").findAll(arguments).map { match ->
            val values = match.groupValues[2].split(',').map { it.trim().toFloatOrNull() ?: 0f }
            match.groupValues[1] to FloatArray(4) { values.getOrElse(it) { 0f } }
        }.toList()
        if (groups.isEmpty()) return
        val rgb = FloatArray(3)
        for (i in pixels.indices) {
            unpack(pixels[i], rgb)
            for ((channel, inks) in groups) {
                val r = rgb[0]
                val g = rgb[1]
                val b = rgb[2]
                val weight = when (channel) {
                    "red" -> r - max(g, b)
                    "green" -> g - max(r, b)
                    "blue" -> b - max(r, g)
                    "cyan" -> min(g, b) - r
                    "magenta" -> min(r, b) - g
                    "yellow" -> min(r, g) - b
                    else -> 0f
                }
                if (weight <= 0f) continue
                // Cyan is the ink of red, magenta of green, yellow of blue; black adds to all three.
                for (c in 0..2) {
                    var ink = 1f - rgb[c]
                    ink += weight * inks[c] * (if (inks[c] > 0f) 1f - ink else ink)
                    ink += weight * inks[3] * (if (inks[3] > 0f) 1f - ink else ink)
                    rgb[c] = 1f - ink
                }
            }
            pixels[i] = pack(pixels[i], rgb)
        }
    }

    private fun unpack(color: Int, rgb: FloatArray) {
        rgb[0] = (color shr 16 and 0xff) / 255f
        rgb[1] = (color shr 8 and 0xff) / 255f
        rgb[2] = (color and 0xff) / 255f
    }

    /** The colour back into [color]'s place, keeping its alpha. */
    private fun pack(color: Int, rgb: FloatArray): Int {
        var packed = color and -0x1000000
        for (c in 0..2) packed = packed or ((rgb[c].coerceIn(0f, 1f) * 255f).roundToInt() shl (16 - 8 * c))
        return packed
    }
}
