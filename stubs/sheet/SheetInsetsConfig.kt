// Stand-in for BottomSheetBehavior's window insets listener setup and the private inset state it updates (updatePeekHeight() updates the peek height).
package sheet

class SheetInsetsConfig(@JvmField val behavior: Any, @JvmField val handleGestureInsets: Boolean)

open class SheetBehavior {
    // Top and bottom system insets and the bottom gesture inset.
    @JvmField
    var insetTop = 0

    @JvmField
    var insetBottom = 0

    @JvmField
    var gestureInsetBottom = 0

    // Which sides take the insets as padding (bottom, left, right) or as margins (left, right, top).
    @JvmField
    var paddingBottomInset = false

    @JvmField
    var paddingLeftInset = false

    @JvmField
    var paddingRightInset = false

    @JvmField
    var marginLeftInset = false

    @JvmField
    var marginRightInset = false

    @JvmField
    var marginTopInset = false

    /**
     * Does nothing here, while BottomSheetBehavior's version recomputes the peek height.
     */
    open fun updatePeekHeight() {}
}
