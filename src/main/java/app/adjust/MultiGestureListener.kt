/*
 * Drives two kinds of target by mode, casting target to the matching type, so a mismatched target
 * throws ClassCastException. Mode 0 treats target as a SeekbarView: scrolls move its position and
 * pick a step, and taps move one step with a 400 ms scroller animation. Mode 1 treats target as a
 * GestureTarget, forwarding long presses and refusing flings. Other modes fall back to the default
 * listener.
 */
package app.adjust

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.gesture.GestureTarget
import com.telrenix.photoeditor.views.SeekbarView
import views.SizeUtils

class MultiGestureListener(
    val target: Any,val mode: Int
) : GestureDetector.SimpleOnGestureListener() {
    override fun onScroll(
        motionEvent: MotionEvent?,
        motionEvent2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {when (mode) {
        0 -> {
            val sb = (target as SeekbarView)
            // distanceX is the previous x minus the current x, so subtracting moves the position
            // with the finger.
            sb.scrollPosition -= distanceX
            sb.scrollPosition = SizeUtils.clamp(sb.scrollPosition, sb.minPosition - sb.inset, sb.maxPosition - sb.inset)
            var step: Float
            // Outside zoneRadius around zeroPosition, position maps linearly onto STEPS - 2 steps across
            // the track length minus the zone; inside the zone it snaps to middleStep.
            step = if (sb.scrollPosition < sb.zeroPosition - sb.zoneRadius) {
                // With STEPS 10, trackLength 100, zoneRadius 5, zeroPosition 50 and middleStep 5:
                // position 30 gives 30*8/90 = 2.67, and position 70 gives 5 + 15*8/90 + 1 = 7.33.
                sb.scrollPosition * (sb.STEPS - 2) / (sb.trackLength - sb.zoneRadius * 2)
            } else if (sb.scrollPosition > sb.zeroPosition + sb.zoneRadius) {
                sb.middleStep + (sb.scrollPosition - sb.zeroPosition - sb.zoneRadius) * (sb.STEPS - 2) / (sb.trackLength - sb.zoneRadius * 2) + 1
            } else {
                sb.middleStep.toFloat()
            }
            // With the middle step at either end, the zone is ignored and the whole track maps
            // linearly; for example position 50 of 100 gives 5 of 10.
            if (sb.middleStep == 0 || sb.middleStep == sb.STEPS) {
                step = sb.scrollPosition * sb.STEPS / sb.trackLength
            }
            // rint rounds halves to even, so 2.5 selects step 2.
            SeekbarView.selectStep(sb, Math.rint(SizeUtils.clamp(step, 0f, sb.STEPS.toFloat()).toDouble()).toInt())
            sb.invalidate()
            return true
        }
        else -> return super.onScroll(
            motionEvent,
            motionEvent2,
            distanceX,
            distanceY
        )
    }

    }

    override fun onDown(motionEvent: MotionEvent): Boolean {when (mode) {
        // The default returns false; returning true claims the gesture so the scroll and tap
        // callbacks follow.
        0 -> return true
        else -> return super.onDown(motionEvent)
    }

    }

    override fun onLongPress(e: MotionEvent) {when (mode) {
        0 -> super.onLongPress(e)
        1 -> {
            val gt = (target as GestureTarget)
            // A null listener makes the long press do nothing; a listener that is not an
            // OnLongClickListener throws on the cast.
            if (gt.listener != null) {
                (gt.listener as View.OnLongClickListener).onLongClick(gt.view)
            }
        }
        else -> super.onLongPress(e)
    }

    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {

        when (mode) {
            0 -> return super.onFling(e1, e2, velocityX, velocityY)
            1 -> {
                val gt = (target as GestureTarget)
                // Mode 1 reports every fling as not handled.
                return false
            }
            else -> return super.onFling(e1, e2, velocityX, velocityY)
        }

    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {when (mode) {
        0 -> {
            val sb = (target as SeekbarView)
            // Returning false leaves the tap unconsumed when tapping is switched off.
            if (!sb.tapEnabled) return false

            // A tap right of the current position moves one step forward, and a tap left of it
            // moves one step back.
            SeekbarView.selectStep(sb, SizeUtils.clamp(if (motionEvent.x > sb.scrollPosition) sb.currentStep + 1 else sb.currentStep - 1, sb.STEPS))

            val start = sb.scrollPosition
            sb.resetScroll()
            // The scroller runs on the y axis from the old position across the distance
            // resetScroll produced. scrollPosition is then put back to start so drawing begins
            // there.
            sb.mScroller.startScroll(0, Math.rint(start.toDouble()).toInt(),
                0, Math.rint((sb.scrollPosition - start).toDouble()).toInt(), 400)
            sb.scrollPosition = start

            sb.postInvalidate()
            // For example, currentStep 3, firstStep -5 and MIN_STEP 0.1 report -0.2.
            sb.listener?.onValueChanged((sb.currentStep + sb.firstStep) * sb.MIN_STEP)

            return true
        }
        else -> return super.onSingleTapUp(motionEvent)
    }

    }
}
