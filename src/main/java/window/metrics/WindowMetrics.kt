/*
 * Holds a window's bounds and insets as one value that can be compared, hashed and turned into a
 * Rect.
 */
package window.metrics

import androidx.core.view.WindowInsetsCompat
import android.graphics.Rect

class WindowMetrics(val bounds: Bounds, val windowInsetsCompat: WindowInsetsCompat) {
    fun toRect(): Rect {
        return Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing the class objects makes an instance of a subclass never equal to a
        // WindowMetrics.
        if (other == null || this::class != other::class) return false

        other as WindowMetrics

        if (bounds != other.bounds) return false
        if (windowInsetsCompat != other.windowInsetsCompat) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash combines the same two fields that equals compares, so equal objects always get
        // equal hashes.
        return 31 * bounds.hashCode() + windowInsetsCompat.hashCode()
    }

    override fun toString(): String {
        return "WindowMetrics( bounds=" + bounds + ", windowInsetsCompat=" + windowInsetsCompat + ")"
    }
}
