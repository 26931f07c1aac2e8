/*
 * Reads the insets of the current window from the platform WindowManager and returns them wrapped
 * in the compat insets type.
 */
package window.insets

import androidx.core.view.WindowInsetsCompat
import android.content.Context
import android.view.WindowManager

object WindowMetricsCalculator {
    fun computeCurrentInsets(context: Context): WindowInsetsCompat {
        val windowInsets = context.getSystemService(WindowManager::class.java).currentWindowMetrics.windowInsets
        return WindowInsetsCompat.toWindowInsetsCompat(windowInsets)
    }
}
