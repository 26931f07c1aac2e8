/*
 * Turns a whole-number range into steps, and steps into pixel offsets along a padded track.
 * setRange fixes firstStep, STEPS and middleStep and calls measureTrack, which onSizeChanged runs
 * again, so range and size may arrive in either order. measureTrack derives the track ends, the
 * sticky zone and zeroPosition, then puts the thumb back on currentStep. Gestures go to a
 * GestureDetector whose MultiGestureListener receives this view. computeScroll copies mScroller's
 * position into scrollPosition while a scroll runs, and selectStep reports new values.
 */
package com.telrenix.photoeditor.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller
import app.adjust.MultiGestureListener
import slider.SliderListener
import kotlin.math.roundToInt

/**
 * A horizontal dial of whole steps between the two ends of setRange. Dragging moves the thumb
 * step by step (MultiGestureListener mode 0), with a sticky zone at 0 when the range spans it; a
 * tap moves one step towards the touch. The listener hears each new value, and the end of a drag.
 */
class SeekbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val density = resources.displayMetrics.density

    // Value of one step
    val MIN_STEP = 1f

    // Steps from the low end to the high end, the low end's step number, the step of 0
    var STEPS = 100
    var firstStep = 0
    var middleStep = 0
    /**
     * currentStep counts from the low end, 0..STEPS; adding firstStep turns it into a value.
     */
    var currentStep = 0

    // Thumb position along the track, from 0 to trackLength; the track starts at inset
    var scrollPosition = 0f
    var inset = 0f
    var trackLength = 0f
    var minPosition = 0f
    var maxPosition = 0f

    // Position of the zero step, and the half width of its sticky zone
    var zeroPosition = 0f
    var zoneRadius = 0f

    var tapEnabled = true
    /**
     * computeScroll takes its currY, not currX, as scrollPosition, so it must be driven along y.
     */
    val mScroller = Scroller(context)
    var listener: SliderListener? = null

    private val gestureDetector = GestureDetector(context, MultiGestureListener(this, 0))
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#8A8A94")
        strokeWidth = 2 * density
    }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF4081")
        strokeWidth = 3 * density
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    var value: Float
        get() = (currentStep + firstStep) * MIN_STEP
        @JvmName("assignValue")
        set(v) = setValue(v)

    fun setRange(min: Int, max: Int) {
        // setRange(-50, 50) gives firstStep -50, STEPS 100 and middleStep 50. setRange(10, 60)
        // clamps -10 to middleStep 0, so there is no zone and the tick sits at the low end.
        firstStep = (min / MIN_STEP).roundToInt()
        STEPS = ((max - min) / MIN_STEP).roundToInt()
        middleStep = (-firstStep).coerceIn(0, STEPS)
        currentStep = middleStep
        measureTrack()
    }

    /** Moves the thumb to [v] (rounded to a step, kept in range) without telling the listener. */
    fun setValue(v: Float) {
        // With firstStep -50, setValue(-20.4) rounds to -20 and lands on step 30; 200 clamps to
        // STEPS.
        currentStep = ((v / MIN_STEP).roundToInt() - firstStep).coerceIn(0, STEPS)
        resetScroll()
        invalidate()
    }

    fun setOnSeekChangeListener(listener: SliderListener?) {
        this.listener = listener
    }

    /** The listener as a lambda of the value and whether the drag has ended. */
    fun setOnSeekChangeListener(onChange: (Float, Boolean) -> Unit) {
        listener = object : SliderListener {
            override fun onValueChanged(value: Float) = onChange(value, false)

            override fun onStopTracking(pressure: Float) = onChange(pressure, true)
        }
    }

    /** Puts the thumb on the current step. */
    fun resetScroll() {
        scrollPosition = positionOf(currentStep)
    }

    private fun positionOf(step: Int): Float {
        // Linear when zero is at an end or there are two steps or fewer: step × trackLength /
        // STEPS.
        if (middleStep == 0 || middleStep == STEPS || STEPS <= 2) return step * trackLength / STEPS
        // Otherwise the two gaps beside zero are each zoneRadius wide and the other STEPS - 2 gaps
        // share the rest, which puts step STEPS exactly at trackLength.
        val unit = (trackLength - zoneRadius * 2) / (STEPS - 2)
        return when {
            step < middleStep -> step * unit
            // Range -50..50 on a 500 px track at density 2: zoneRadius 12, unit 476 / 98 ≈ 4.86,
            // zeroPosition ≈ 12 + 49 × 4.86 ≈ 250, step 49 ≈ 238, step 51 ≈ 262.
            step == middleStep -> zeroPosition
            else -> zeroPosition + zoneRadius + (step - middleStep - 1) * unit
        }
    }

    private fun measureTrack() {
        inset = paddingLeft + 10 * density
        // Keeps 10 dp inside the padding at each end. Before layout the width is 0 and the floor
        // holds trackLength at 0, so every position is 0 until onSizeChanged.
        trackLength = (width - paddingRight - 10 * density - inset).coerceAtLeast(0f)
        minPosition = inset
        maxPosition = inset + trackLength
        // No zone when zero is an end; otherwise 6 dp, but never more than a quarter of the track.
        zoneRadius = if (middleStep == 0 || middleStep == STEPS) 0f else (6 * density).coerceAtMost(trackLength / 4)
        // Read by positionOf only when middleStep lies strictly inside the range.
        zeroPosition = if (STEPS > 2) zoneRadius + (middleStep - 1) * (trackLength - zoneRadius * 2) / (STEPS - 2) else 0f
        resetScroll()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        measureTrack()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((36 * density).roundToInt(), heightMeasureSpec)
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first; the block below runs after it, for UP and CANCEL
        // alike.
        gestureDetector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            // The thumb snaps onto its step when the finger lifts.
            if (mScroller.isFinished) resetScroll()
            invalidate()
            // Fires on every UP or CANCEL, a tap included, with the current value.
            listener?.onStopTracking(value)
        }
        return true
    }

    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollPosition = mScroller.currY.toFloat()
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        canvas.drawLine(minPosition, y, maxPosition, y, trackPaint)
        val zero = inset + positionOf(middleStep)
        val thumb = inset + scrollPosition
        // The active line runs from the zero tick to the thumb, so it grows either way from zero;
        // both ends add inset to the step offsets.
        canvas.drawLine(zero, y, thumb, y, activePaint)
        canvas.drawLine(zero, y - 6 * density, zero, y + 6 * density, trackPaint)
        canvas.drawCircle(thumb, y, 8 * density, thumbPaint)
    }

    companion object {
        /** Makes [step] current; the listener hears the new value when it changes. */
        fun selectStep(seekbarView: SeekbarView, step: Int) {
            // No change, no callback. Neither scrollPosition nor the drawing is updated here, so
            // the caller must move the thumb.
            if (seekbarView.currentStep == step) return
            seekbarView.currentStep = step
            seekbarView.listener?.onValueChanged(seekbarView.value)
        }
    }
}
