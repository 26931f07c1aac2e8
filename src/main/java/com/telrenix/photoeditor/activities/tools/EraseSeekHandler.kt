/*
 * Applies a seek bar's progress to the activity's eraseView and invalidates it so the new value is
 * drawn.
 */
package com.telrenix.photoeditor.activities.tools

// Modes 0..2 move the touch offset, any other mode sets the brush radius.
class EraseSeekHandler(private val activity: EraseToolActivity, private val mode: Int) : Function1<Int, Unit> {
    override fun invoke(progress: Int) {
        when (mode) {
            0 -> {
                // Progress is centred on 150, so progress 150 gives offset 0 and progress 0 gives
                // -150; eraseViewSetup reverses this with offset + 150.
                activity.eraseView.offset = progress - 150
                activity.eraseView.invalidate()
            }
            1 -> {
                activity.eraseView.offset = progress - 150
                activity.eraseView.invalidate()
            }
            2 -> {
                activity.eraseView.offset = progress - 150
                activity.eraseView.invalidate()
            }
            else -> {
                // The added 2 keeps the radius at least 2, and the initial progress 18 gives
                // radius 20.
                activity.eraseView.radius = progress + 2
                activity.eraseView.invalidate()
            }
        }
    }
}
