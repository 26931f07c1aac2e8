// Stand-in for OneSignal push: the debug level and initialization are accepted; no server is reached.
package com.onesignal

import android.content.Context
import com.onesignal.debug.LogLevel

object OneSignal {
    object Debug {
        var logLevel: LogLevel = LogLevel.NONE
    }

    /**
     * This registers nothing and reaches no server, whereas OneSignal does both.
     */
    fun initWithContext(context: Context, appId: String) {}
}
