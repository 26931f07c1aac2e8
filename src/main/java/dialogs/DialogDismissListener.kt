/*
 * Implements OnDismissListener with an empty body, so dismissing, with a null or non-null dialog,
 * does nothing here.
 */
package dialogs

import android.content.DialogInterface

/**
 * Dismiss listener of LinkOpenDialog. The dialog holds nothing that outlives it, so there is
 * nothing to release when it closes.
 */
class DialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
