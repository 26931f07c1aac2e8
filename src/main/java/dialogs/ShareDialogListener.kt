/*
 * Click handler for the LinkOpenDialog buttons, with behaviour chosen by action code. 0 closes the
 * dialog, 1 shares a text with the Play Store link, and 2 opens the market page. 3 starts an email
 * to the developer, 4 opens the Facebook URL, and any other value opens the Instagram URL. Every
 * branch ends by dismissing the dialog, and all but 0 need dialog.activity to be non-null.
 */
package dialogs

import android.content.Intent
import android.net.Uri
import android.view.View
import com.telrenix.photoeditor.R

class ShareDialogListener(val dialog: LinkOpenDialog, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val string: String?
        when (action) {
            0 -> dialog.dismiss()
            1 -> {
                val activity = dialog.activity
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                // The shared text is share_text, a newline, and the https Play Store link built
                // from the package name.
                intent.putExtra("android.intent.extra.TEXT", activity!!.getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=" + activity.packageName)
                activity.startActivity(intent)
                dialog.dismiss()
            }

            2 -> {
                // Market links go through openLink, so a device without a store app gets the error
                // toast rather than an exception.
                dialog.openLink("market://details?id=" + dialog.activity!!.getPackageName())
                dialog.dismiss()
            }

            3 -> {
                val intent = Intent("android.intent.action.SENDTO")
                intent.setData(Uri.parse("mailto:"))
                intent.putExtra("android.intent.extra.EMAIL", arrayOf<String?>(dialog.activity!!.getString(R.string.email_developer)))
                intent.putExtra("android.intent.extra.SUBJECT", dialog.activity!!.getString(R.string.feedback_subject))
                dialog.activity!!.startActivity(intent)
                dialog.dismiss()
            }

            4 -> {
                string = (dialog.activity!!.getString(R.string.url_facebook))
                dialog.openLink(string)
                dialog.dismiss()
            }

            else -> {
                string = (dialog.activity!!.getString(R.string.url_instagram))
                dialog.openLink(string)
                dialog.dismiss()
            }
        }
    }
}
