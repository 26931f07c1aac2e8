// Stand-in for datatransport's SQLiteEventStore (its database, clock, config, drop records and queries).
package app.persistence

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.functions.CursorReader
import app.metrics.DropReason

class EventStore(@JvmField val database: SQLiteDatabase, @JvmField val clock: Clock, @JvmField val config: Config) {
    interface Clock {
        val time: Long
    }

    class Config(@JvmField val maxAge: Long)

    fun recordDrop(count: Int, reason: DropReason, logSource: String) {}

    fun inTransaction(query: ContextsQuery): Any? = emptyList<Any>()

    companion object {
        fun readCursor(cursor: Cursor, reader: CursorReader): Any? = cursor.use { reader.apply(it) }
    }
}

// Selects one of the store's queries by kind (0 loads the active transport contexts).
class ContextsQuery(val kind: Int)
