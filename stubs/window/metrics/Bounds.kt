// Stand-in for androidx.window's Bounds, which the library keeps internal.
package window.metrics

data class Bounds(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int)
