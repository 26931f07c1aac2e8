/*
 * Maps each Motion bar to one trail property, then redraws. As a Function1 it can be passed
 * wherever an (Int) -> Unit is expected.
 */
package com.telrenix.photoeditor.activities.tools

/**
 * The Motion bars: mode 0 sets the number of trail copies, 1 the angle in degrees, 2 the opacity
 * in percent. Each change redraws the trail.
 */
class MotionSeekHandler(private val activity: MotionToolActivity, private val mode: Int) : Function1<Int, Unit> {
    override fun invoke(progress: Int) {
        when (mode) {
            0 -> activity.trailSteps = progress
            // Degrees become radians; for example, 90 gives π/2.
            1 -> activity.baseAngle = Math.toRadians(progress.toDouble())
            else -> activity.trailAlpha = progress * 255 / 100
        }
        // Runs after every mode, so any bar change redraws at once.
        activity.drawMotionAt(0.0f, 0.0f)
    }
}
