// Stand-in for cardview's CardView (shadow bounds, content padding, padding set past its own override).
package card

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout

class ShadowCard(context: Context) : FrameLayout(context) {
    @JvmField
    val shadowBounds = Rect()

    @JvmField
    val contentPadding = Rect()

    companion object {
        fun applyPadding(card: ShadowCard, l: Int, t: Int, r: Int, b: Int) = card.setPadding(l, t, r, b)
    }
}
