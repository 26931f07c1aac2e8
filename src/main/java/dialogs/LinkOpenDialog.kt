/*
 * Bottom-anchored dialog whose six buttons each get a ShareDialogListener with a distinct action
 * code from 0 to 5, plus an openLink helper those listeners call to view a URL. Only the Activity
 * constructor sets the layout, window, listeners and activity. The Context constructor leaves
 * activity null, and openLink and the listeners need it set.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import dialogs.ShareDialogListener

class LinkOpenDialog : Dialog {
    var activity: Activity? = null

    constructor(activity: Activity) : super(activity) {
        this.activity = activity
        setContentView(R.layout.dialog_share)
        val window = window
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows; -1
            // and -2 are MATCH_PARENT width and WRAP_CONTENT height, and 80 is Gravity.BOTTOM.
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setLayout(-1, -2)
            window.setGravity(80)
        }
        setOnDismissListener(DialogDismissListener())
        findViewById<View>(R.id.dialog_close).setOnClickListener(ShareDialogListener(this, 0))
        findViewById<View>(R.id.dialog_share_button).setOnClickListener(ShareDialogListener(this, 1))
        findViewById<View>(R.id.dialog_rate).setOnClickListener(ShareDialogListener(this, 2))
        findViewById<View>(R.id.dialog_feedback).setOnClickListener(ShareDialogListener(this, 3))
        findViewById<View>(R.id.dialog_facebook).setOnClickListener(ShareDialogListener(this, 4))
        findViewById<View>(R.id.dialog_instagram).setOnClickListener(ShareDialogListener(this, 5))
    }

    constructor(context: Context) : super(context)

    fun openLink(url: String?) {
        val activity = this.activity!!
        // Any URL an installed app can handle opens there; if no app matches, a short centered
        // custom toast shows the link error text instead of crashing.
        try {
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            val string = activity.getString(R.string.toast_link_error)
            val toast = Toast(activity)
            toast.setDuration(Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            // Inflated with a null parent, so the toast layout's root layout params are not
            // applied.
            val inflate = activity.getLayoutInflater().inflate(R.layout.toast_share, null)
            val textView = inflate.findViewById<TextView>(R.id.t)
            textView.text = string
            toast.setView(inflate)
            toast.show()
        }
    }
}
