package listeners

import adjustments.AdjustmentFilter
import app.adjust.AdjustmentFragment
import com.telrenix.photoeditor.activities.tools.AdjustmentToolActivity
import slider.SliderListener

/**
 * Slider [index] of the adjustment panel (kind 4): moves the range's level, shows it beside the
 * slider and re-renders the image with the tool's filter.
 */
class SeekChangeListener(
    val filter: AdjustmentFilter,
    val index: Int,
    val kind: Int,
    val fragment: AdjustmentFragment
) : SliderListener {

    override fun onValueChanged(value: Float) {
        val range = filter.ranges[index]
        range.level = value
        range.update()
        fragment.packList[index].tv.text = value.toInt().toString()
        (fragment.requireActivity() as AdjustmentToolActivity).updateFilterGroup(filter)
    }

    override fun onStopTracking(pressure: Float) = Unit
}
