// Stand-in for datatransport's Logging helper (debug messages under a "TRuntime." tag).
package app.logging

import android.util.Log

object Logging {
    fun debug(tag: String, message: String, arg: Any?) {
        Log.d("TRuntime.$tag", String.format(message, arg))
    }
}
