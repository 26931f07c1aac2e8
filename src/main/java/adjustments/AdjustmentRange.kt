/*
 * Maps one slider's level to a filter value in two linear pieces that meet at defaultValue, and
 * keeps the level and value to restore on reset.
 */
package adjustments

/**
 * One slider of an adjustment. The slider's level runs from offset to factor (-50..50 or
 * 0..100); level 0 gives defaultValue, the lowest level currentValue and the highest rightValue,
 * linearly on each side. update() turns the level into the filter value.
 */
class AdjustmentRange(
    val currentValue: Float,
    val defaultValue: Float,
    val rightValue: Float,
    val offset: Float,
    val factor: Float
) {
    var level = 0f
    var value = defaultValue

    // The level and value when the slider panel opened, which Reset goes back to.
    var savedLevel = 0f
    var savedValue = defaultValue

    val minValue: Float
        get() = offset
    val maxValue: Float
        get() = factor

    fun update() {
        // Example: currentValue 0, defaultValue 1, rightValue 2, offset -50 and factor 50 give 0.5
        // for level -25 and 1.5 for level 25.
        value = if (level < 0) {
            defaultValue + (defaultValue - currentValue) * level / -offset
        } else {
            defaultValue + (rightValue - defaultValue) * level / factor
        }
    }
}
