// Stand-in for material's ViewUtils.OnApplyWindowInsetsListener and the WindowInsetsCompat it is handed (impl: its Impl).
package insets

import android.view.View
import androidx.core.graphics.Insets

interface InsetsListener {
    fun applyWindowInsets(view: View, windowInsets: SystemInsets): SystemInsets
}

class SystemInsets(@JvmField val impl: Impl) {
    interface Impl {
        fun getInsets(typeMask: Int): Insets
    }

    // The system bars' bottom inset.
    fun bottomInset(): Int = impl.getInsets(7).bottom
}
