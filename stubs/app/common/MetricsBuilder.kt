// Stand-in for datatransport's ClientMetrics builder (window, per-source metrics, global metrics, namespace).
package app.common

class MetricsBuilder {
    @JvmField
    var window: Any? = null

    @JvmField
    var sourceMetrics: MutableList<Any?> = ArrayList()

    @JvmField
    var globalMetrics: Any? = null

    @JvmField
    var namespace = ""
}
