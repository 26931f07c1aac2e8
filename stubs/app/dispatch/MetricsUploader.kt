// Stand-in for datatransport's Uploader (its client health metrics store) and its startup scheduling (WorkInitializer).
package app.dispatch

import app.transport.TransportTarget

class MetricsUploader(@JvmField val metricsStore: Any?)

class StartupScheduler(@JvmField val store: Any?, @JvmField val scheduler: Scheduler) {
    interface Scheduler {
        fun schedule(target: TransportTarget, attemptNumber: Int, force: Boolean)
    }
}
