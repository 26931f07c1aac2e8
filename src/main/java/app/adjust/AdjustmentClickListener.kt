/*
 * Handles a click on an adjustment control for the given fragment. The constructor's type picks
 * the action: 0 puts every range of the fragment's adjustmentHolder back to its saved level and
 * value, and any other value calls update on each range and writes the range values into the
 * holder's GPU filter. The filter setter is chosen by holder.type. Both branches then give the
 * holder to the hosting AdjustmentToolActivity's showSliderFor. The holder is read from the
 * fragment on each click, so a null holder turns the click into a no-op.
 */
package app.adjust

import android.view.View
import com.telrenix.photoeditor.activities.tools.AdjustmentToolActivity
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

class AdjustmentClickListener(
    val fragment: AdjustmentFragment,
    val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only 0 is told apart here, so every non-zero type, not just 1, runs the apply path
        // below.
        when (type) {
            0 -> {
                // Nothing happens when adjustmentHolder is null, and requireActivity throws
                // IllegalStateException if the fragment is not attached. The sliders go back to
                // where they were when the panel opened.
                fragment.adjustmentHolder?.let {
                    // Restoring happens before showSliderFor, so the activity receives the holder
                    // with the restored values.
                    for (range in it.ranges) {
                        range.level = range.savedLevel
                        range.value = range.savedValue
                    }
                    (fragment.requireActivity() as AdjustmentToolActivity).showSliderFor(it)
                }
            }

            else -> {
                // The holder is read here and again below; each read is null-guarded on its own.
                fragment.adjustmentHolder
                    ?.also { holder ->

                        when (holder.type) {
                            // 0 → Contrast
                            0 -> {
                                // Every range is updated but only the first feeds the filter, so
                                // ranges must not be empty. The cast throws ClassCastException
                                // unless gpuFilter matches holder.type, and the same holds for
                                // each case below.
                                for (range in holder.ranges) range.update()
                                val value = holder.ranges[0].value
                                (holder.gpuFilter as GPUImageContrastFilter)
                                    .setContrast(value)
                            }
                            // 1 → Exposure
                            1 -> {
                                for (range in holder.ranges) range.update()
                                val value = holder.ranges[0].value
                                (holder.gpuFilter as GPUImageExposureFilter)
                                    .setExposure(value)
                            }
                            // 2 → ShadowsHighlights
                            2 -> {
                                // Index 0 drives highlights and 1 drives shadows; any later range
                                // is updated but reaches no setter. An empty list sets nothing.
                                for (index in holder.ranges.indices) {
                                    holder.ranges[index].update()
                                    val value = holder.ranges[index].value
                                    val filter = (holder.gpuFilter as GPUImageHighlightShadowFilter)
                                    when (index) {
                                        0 -> filter.setHighlights(value)
                                        1 -> filter.setShadows(value)
                                    }
                                }
                            }
                            // 3 → Hue
                            3 -> {
                                for (range in holder.ranges) range.update()
                                val value = holder.ranges[0].value
                                (holder.gpuFilter as GPUImageHueFilter)
                                    .setHue(value)
                            }
                            // 4 → Saturation
                            4 -> {
                                for (range in holder.ranges) range.update()
                                val value = holder.ranges[0].value
                                (holder.gpuFilter as GPUImageSaturationFilter)
                                    .setSaturation(value)
                            }
                            // 5 → Sharpen
                            5 -> {
                                for (range in holder.ranges) range.update()
                                val value = holder.ranges[0].value
                                (holder.gpuFilter as GPUImageSharpenFilter)
                                    .setSharpness(value)
                            }
                            // 6 → Vibrance
                            6 -> {
                                for (range in holder.ranges) range.update()
                                val value = holder.ranges[0].value
                                (holder.gpuFilter as GPUImageVibranceFilter)
                                    .setVibrance(value)
                            }
                            // else → WhiteBalance (temperature & tint)
                            else -> {
                                // Every holder.type other than 0 to 6 lands here. Temperature
                                // comes from range 0 and tint from range 1.
                                for (index in holder.ranges.indices) {
                                    holder.ranges[index].update()
                                    val value = holder.ranges[index].value
                                    val filter = (holder.gpuFilter as GPUImageWhiteBalanceFilter)
                                    when (index) {
                                        0 -> filter.setTemperature(value)
                                        1 -> filter.setTint(value)
                                    }
                                }
                            }
                        }
                    }

                // This runs after the filter setters, so the activity receives the holder with its
                // ranges already updated.
                fragment.adjustmentHolder?.let {
                    (fragment.requireActivity() as AdjustmentToolActivity).showSliderFor(it)
                }
            }
        }
    }

}
