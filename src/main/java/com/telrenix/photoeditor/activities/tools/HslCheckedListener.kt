/*
 * Runs on every change of the channel radio group, whatever button is checked; checkedId is not
 * read.
 */
package com.telrenix.photoeditor.activities.tools

import android.widget.RadioGroup

/**
 * A new HSL channel keeps what the bars did to the previous one: the preview becomes the next
 * snapshot (originalBitmap is taken again on the next change) and the three bars go back to 0.
 */
class HslCheckedListener(val activity: HslToolActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        activity.originalBitmap = null
        // INITIAL_VALUE is converted because setValue takes a Float.
        activity.binding.hueSeekbar.setValue(HslToolActivity.INITIAL_VALUE.toFloat())
        activity.binding.saturationSeekbar.setValue(HslToolActivity.INITIAL_VALUE.toFloat())
        activity.binding.lightnessSeekbar.setValue(HslToolActivity.INITIAL_VALUE.toFloat())
    }
}
