package slider

/**
 * Told by a SeekbarView when its value changes, and when a drag ends.
 */
interface SliderListener {
    fun onValueChanged(value: Float)

    fun onStopTracking(pressure: Float)
}
