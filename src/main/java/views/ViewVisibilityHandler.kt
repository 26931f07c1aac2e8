package views

import android.view.View

/**
 * Told when a watched view is laid out while visible (ToolLayoutChangeListener's kind 7).
 */
interface ViewVisibilityHandler {
    fun onVisible(view: View)
}
