// Stand-in for material's ViewUtils.RelativePadding (a view's padding before insets were applied).
package padding

/**
 * Keeps no top value, unlike material's RelativePadding, which holds start, top, end and bottom.
 */
class InitialPadding(@JvmField val start: Int, @JvmField val end: Int, @JvmField val bottom: Int)
