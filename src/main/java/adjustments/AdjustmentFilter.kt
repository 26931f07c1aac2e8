/*
 * Holds one adjustment tool's GPU filter together with its slider labels and ranges, and
 * buildFilter pushes the ranges' current values into that filter. The slider panel reads the same
 * data through type, gpuFilter, adjustments, titles and values, which all return the underlying
 * fields. The id picks which filter setter runs, so filter and ranges must be filled to match id
 * before buildFilter is called.
 */
package adjustments

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/**
 * One adjustment tool: its GPU filter, one label and one range per slider. id is the tool
 * (0 contrast, 1 exposure, 2 highlight/shadow, 3 hue, 4 saturation, 5 sharpen, 6 vibrance,
 * 7 white balance) and decides the filter class.
 */
class AdjustmentFilter(val id: Int) {
    /**
     * This must be assigned, as the filter class that id maps to, before buildFilter runs;
     * otherwise the read throws UninitializedPropertyAccessException or the cast throws
     * ClassCastException.
     */
    lateinit var filter: GPUImageFilter
    var labels = ArrayList<String>()
    /**
     * Tools 2 and 7 read two ranges and the others read one, so a shorter list throws
     * IndexOutOfBoundsException in buildFilter.
     */
    var ranges: List<AdjustmentRange> = emptyList()

    // Row of the tool in the strip
    var position = 0

    // The same fields under the names the slider panel reads
    val type: Int
        get() = id
    val gpuFilter: GPUImageFilter
        get() = filter
    val adjustments: List<AdjustmentRange>
        get() = ranges
    val titles: List<String>
        get() = labels

    // One slider per range
    val values: List<AdjustmentRange>
        get() = ranges

    /**
     * The filter set to the ranges' current values.
     */
    fun buildFilter(): GPUImageFilter {
        // Any id outside 0..6, negative ones included, falls to the white balance branch.
        when (id) {
            0 -> (filter as GPUImageContrastFilter).setContrast(ranges[0].value)
            1 -> (filter as GPUImageExposureFilter).setExposure(ranges[0].value)
            2 -> (filter as GPUImageHighlightShadowFilter).apply {
                setHighlights(ranges[0].value)
                setShadows(ranges[1].value)
            }
            3 -> (filter as GPUImageHueFilter).setHue(ranges[0].value)
            4 -> (filter as GPUImageSaturationFilter).setSaturation(ranges[0].value)
            5 -> (filter as GPUImageSharpenFilter).setSharpness(ranges[0].value)
            6 -> (filter as GPUImageVibranceFilter).setVibrance(ranges[0].value)
            else -> (filter as GPUImageWhiteBalanceFilter).apply {
                setTemperature(ranges[0].value)
                setTint(ranges[1].value)
            }
        }
        // The same filter object comes back each time, changed in place, so no new filter is
        // created per call.
        return filter
    }
}
