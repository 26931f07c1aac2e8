// Stand-in for the performance tracker the app runs around CGE calls: logs the time between
// start() and stop().
package perf

import android.os.SystemClock
import android.util.Log

class PerfTracker private constructor() {
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        Log.d("PerfTracker", "took ${SystemClock.elapsedRealtime() - startedAt} ms")
    }

    companion object {
        private val instance = PerfTracker()

        @JvmStatic
        fun getInstance(): PerfTracker = instance
    }
}
