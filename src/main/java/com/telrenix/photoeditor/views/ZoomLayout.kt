/*
 * Stores the zoom gesture's mode, scale and offsets in public fields that ZoomTouchListener reads
 * and writes. The pinch changes only scale; offsets and mode are set from outside.
 */
package com.telrenix.photoeditor.views

import android.content.Context
import android.util.AttributeSet
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import views.SizeUtils
import zoom.ZoomMode

/**
 * Holds the image for pinch zoom. ZoomTouchListener keeps the gesture state here and applies scale
 * and offsets to child(); the pinch itself changes scale through the scale callbacks below.
 */
class ZoomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ScaleGestureDetector.OnScaleGestureListener {

    companion object {
        const val MIN_ZOOM = 1.0f
        const val MAX_ZOOM = 4.0f
    }

    var mode = ZoomMode.NONE
    var scale = 1.0f
    var startX = 0f
    var startY = 0f
    var dx = 0f
    var dy = 0f
    var prevDx = 0f
    var prevDy = 0f

    /**
     * Zoom applies to the child at index 0. With no child, the non-null return type makes this
     * call throw.
     */
    fun child(): View = getChildAt(0)

    /**
     * Returning true makes the detector keep sending onScale for this pinch.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean = true

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // scaleFactor is relative to the previous scale event, so multiplying accumulates the
        // pinch; SizeUtils.clamp bounds the product with MIN_ZOOM and MAX_ZOOM.
        scale = SizeUtils.clamp(scale * detector.scaleFactor, MIN_ZOOM, MAX_ZOOM)
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {}
}
