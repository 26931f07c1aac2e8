package com.bumptech.glide

/**
 * The app's clamping helpers.
 */
object d_2 {
    /** value kept within min..max. */
    @JvmStatic
    fun f(value: Float, min: Float, max: Float): Float = Math.max(min, Math.min(max, value))

    /** value kept within 0..max. */
    @JvmStatic
    fun g(value: Int, max: Int): Int = Math.max(0, Math.min(max, value))
}
