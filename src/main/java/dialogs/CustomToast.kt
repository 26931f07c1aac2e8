/*
 * Sets the text before show(), and installs the given layout as the toast's view, so the toast
 * shows that layout with the new message.
 */
package dialogs

import android.view.View
import android.widget.TextView
import android.widget.Toast

/**
 * The app's custom toast: the message goes into textView, which sits in view, the toast's layout.
 */
object CustomToast {
    @JvmStatic
    fun show(textView: TextView, text: String, toast: Toast, view: View) {
        textView.text = text
        toast.view = view
        toast.show()
    }
}
