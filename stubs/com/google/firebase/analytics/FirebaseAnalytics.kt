// Stand-in for Firebase Analytics: the instance is handed out; nothing is sent anywhere.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        /**
         * This makes a new object on each call, whereas Firebase keeps one instance.
         */
        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
