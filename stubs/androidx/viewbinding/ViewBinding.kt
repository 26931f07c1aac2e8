// Stand-in for androidx.databinding:viewbinding (androidx.viewbinding), served only by Google's
// repository: the two names the crop view's generated binding (com.canhub.cropper) calls.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}

object ViewBindings {
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View?, id: Int): T? = rootView?.findViewById(id)
}
