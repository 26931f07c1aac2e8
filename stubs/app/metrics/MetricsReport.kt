// Stand-in for datatransport's ClientMetrics report and LogEventDropped.Reason.
package app.metrics

import app.common.MetricsBuilder

class MetricsReport(builder: MetricsBuilder)

enum class DropReason {
    MESSAGE_TOO_OLD, INVALID_PAYLOD
}
