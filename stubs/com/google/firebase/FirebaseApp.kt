// Stand-in for Firebase: initialization is accepted; nothing is sent anywhere.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        /**
         * This is never null and reads no options, whereas Firebase returns null when no default
         * options are found.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = FirebaseApp()
    }
}
