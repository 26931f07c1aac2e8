package window.insets

import androidx.core.view.WindowInsetsCompat as g0_2
import android.content.Context
import android.view.WindowManager

object WindowMetricsCalculator {
    fun computeCurrentInsets(context: Context): g0_2 {
        // currentWindowMetrics exists only from API level 30 onward.
        val windowInsets = context.getSystemService(WindowManager::class.java).currentWindowMetrics.windowInsets
        return g0_2.toWindowInsetsCompat(windowInsets)
    }
}
