/*
 * Builds a full-height popup over the editor screen from the pro-adjust layout, set to resize for
 * the soft keyboard and keep it shown. A PopupLayoutListener watches the content's layout passes.
 * Showing is posted to the root content view so it happens after the current layout.
 */
package app.adjust

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.PopupWindow
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.EditorImageActivity

class EditorPopupWindow(val activity: EditorImageActivity) : PopupWindow(activity) {
    private val contentView: View
    val rootView: View

    init {
        contentView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.activity_popup_pro_adjust, null, false)
        setContentView(contentView)
        softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        rootView = activity.findViewById(android.R.id.content)
        width = 0
        height = LayoutParams.MATCH_PARENT
        contentView.viewTreeObserver.addOnGlobalLayoutListener(PopupLayoutListener(this))
        // Shown once the screen has its window; the screen's onDestroy dismisses it.
        rootView.post {
            // A null token means the content view has no window yet; showing against it would
            // fail, so the popup is then never shown.
            if (rootView.windowToken != null) {
                showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }
}
