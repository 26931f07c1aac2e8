// Stand-in for datatransport's ClientMetrics report.
package app.metrics

import app.common.MetricsBuilder

class MetricsReport(builder: MetricsBuilder)
