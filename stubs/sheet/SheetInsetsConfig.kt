// Stand-in for BottomSheetBehavior's window insets listener setup and the private inset state it updates (obfuscated fields, I() updates the peek height).
package sheet

class SheetInsetsConfig(@JvmField val behavior: Any, @JvmField val handleGestureInsets: Boolean)

open class SheetBehavior {
    // Top and bottom system insets and the bottom gesture inset.
    @JvmField
    var w = 0

    @JvmField
    var v = 0

    @JvmField
    var m = 0

    // Which sides take the insets as padding (o bottom, p left, q right) or as margins (s left, t right, u top).
    @JvmField
    var o = false

    @JvmField
    var p = false

    @JvmField
    var q = false

    @JvmField
    var s = false

    @JvmField
    var t = false

    @JvmField
    var u = false

    open fun I() {}
}
