/*
 * Measures the on-screen keyboard each time the popup's layout changes and saves the height in the
 * app's private shared preferences for later reads.
 */
package app.adjust

import android.content.Context
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * On each layout of the popup, the keyboard height is what the keyboard hides of the screen below
 * the popup's visible frame; it is stored as "height_of_keyboard".
 */
class PopupLayoutListener(val popup: EditorPopupWindow) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val activity = popup.activity
        val frame = Rect()
        popup.getContentView().getWindowVisibleDisplayFrame(frame)
        val screenHeight = activity.resources.displayMetrics.heightPixels
        // Example: heightPixels 2000 and a frame bottom of 1200 store 800. A frame reaching past
        // heightPixels stores 0 rather than a negative value.
        val keyboardHeight = (screenHeight - frame.bottom).coerceAtLeast(0)
        activity.getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE).edit()
            .putInt("height_of_keyboard", keyboardHeight)
            .apply()
    }
}
