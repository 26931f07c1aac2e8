package com.telrenix.photoeditor.activities.tools

// Mode 0 sets the brush opacity, any other mode the brush stroke width
class BrushSettingCallback(val activity: PaintToolActivity, val mode: Int) : (Int) -> Unit {

    /**
     * The value is passed through as is, with no clamping here.
     */
    override fun invoke(progressValue: Int) {
        when (mode) {
            0 -> activity.binding.paintView.setBrushOpacity(progressValue)
            else -> activity.binding.paintView.setBrushStrokeWidth(progressValue.toFloat())
        }
    }
}
