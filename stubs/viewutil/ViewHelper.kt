// Stand-in for material's ViewUtils.isLayoutRtl.
package viewutil

import android.view.View

object ViewHelper {
    fun isRtl(view: View): Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
