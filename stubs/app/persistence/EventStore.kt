// Stand-in for datatransport's SQLiteEventStore (its database, clock, config, drop records, queries and the row helpers its functions use), whose members are private.
package app.persistence

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.functions.CursorReader
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent

class EventStore(@JvmField val database: SQLiteDatabase, @JvmField val clock: Clock, @JvmField val config: Config) {
    interface Clock {
        val time: Long
    }

    // loadBatchSize is the number of events loaded in one batch.
    class Config(@JvmField val maxAge: Long, @JvmField val loadBatchSize: Int)

    // A metadata row of an event.
    data class Metadata(@JvmField val key: String, @JvmField val value: String)

    // A step run on the store's database.
    interface Function<A, B> {
        fun apply(o1: A): B
    }

    /**
     * Records nothing, where SQLiteEventStore adds count to the dropped-event row for that source
     * and reason.
     */
    fun recordDrop(count: Int, reason: LogEventDropped.Reason, logSource: String) {}

    /**
     * Always an empty list, so no transport context is ever found with pending events.
     */
    fun inTransaction(query: ContextsQuery): Any? = emptyList<Any>()

    // Loads at most limit events of one transport context.
    fun loadEvents(database: SQLiteDatabase, context: TransportContext, limit: Int): MutableList<Any?> = ArrayList()

    companion object {
        fun readCursor(cursor: Cursor, reader: CursorReader): Any? = cursor.use { reader.apply(it) }

        // The ids of persisted events as an SQL list, e.g. "(4,9)".
        fun toIdList(events: Iterable<*>): String =
            events.joinToString(",", "(", ")") { (it as PersistedEvent).id.toString() }
    }
}

// Selects one of the store's queries by kind (0 loads the active transport contexts).
class ContextsQuery(val kind: Int)
