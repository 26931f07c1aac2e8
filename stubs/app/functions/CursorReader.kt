// Stand-in for datatransport's SQLiteEventStore cursor function that turns the dropped-events table into a metrics report.
package app.functions

import android.database.Cursor
import app.common.MetricsBuilder
import app.metrics.MetricsReport
import app.persistence.EventStore

class CursorReader(
    store: EventStore, map: MutableMap<Any?, Any?>, private val builder: MetricsBuilder, kind: Int
) {
    /**
     * Reads no rows, unlike SQLiteEventStore, which builds the report from the cursor's
     * dropped-event counts.
     */
    fun apply(cursor: Cursor): Any? = MetricsReport(builder)
}
