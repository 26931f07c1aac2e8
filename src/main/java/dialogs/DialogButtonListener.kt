/*
 * Handles a button click on a LinkOpenDialog: action 0 only dismisses it, and any other action
 * opens this app's system app-details settings screen through the hosting HomeScreenActivity and
 * then dismisses.
 */
package dialogs

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.telrenix.photoeditor.activities.screens.HomeScreenActivity

class DialogButtonListener(val dialog: LinkOpenDialog, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (action == 0) {
            dialog.dismiss()
        } else {
            val activity = dialog.activity as HomeScreenActivity
            val intent =
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.applicationContext.packageName, null))
            // Starting with request code 101 returns control to the activity's result callback
            // when the user leaves settings.
            activity.startActivityForResult(intent, 101)
            dialog.dismiss()
        }
    }
}
