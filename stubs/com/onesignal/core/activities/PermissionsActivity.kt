// Stand-in for OneSignal's PermissionsActivity (handlePermissionResults: hands the permission results back to the activity).
package com.onesignal.core.activities

import android.app.Activity

class PermissionsActivity : Activity() {
    companion object {
        @JvmStatic
        fun handlePermissionResults(grantResults: IntArray, activity: PermissionsActivity) {}
    }
}
