// Stand-in for datatransport's Uploader (its event store and client health metrics store) and its startup scheduling (WorkInitializer).
package app.dispatch

import com.google.android.datatransport.runtime.TransportContext

class MetricsUploader(@JvmField val eventStore: Any?, @JvmField val metricsStore: Any?)

class StartupScheduler(@JvmField val store: Any?, @JvmField val scheduler: Scheduler) {
    interface Scheduler {
        fun schedule(target: TransportContext, attemptNumber: Int, force: Boolean)
    }
}
