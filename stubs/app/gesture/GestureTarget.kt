// Stand-in for a PhotoView-style attacher as its gesture listener reads it (the image view and its long-click listener).
package app.gesture

import android.view.View

class GestureTarget(@JvmField val view: View) {
    @JvmField
    var listener: Any? = null
}
