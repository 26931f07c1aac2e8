// Stand-in for datatransport's SQLiteEventStore under its obfuscated names (F1.j, its config d, events b_2, metadata i_2, function h_2).
package F1

import android.database.sqlite.SQLiteDatabase
import v1.d_2

class j(private val database: SQLiteDatabase, @JvmField val d: Config) {
    // b is the number of events loaded in one batch.
    class Config(@JvmField val b: Int)

    fun b(): SQLiteDatabase = database

    // Records dropped events for a log source.
    fun h(count: Long, reason: B1.c_2, logSource: String) {}

    // Loads at most limit events of one transport context.
    fun g(database: SQLiteDatabase, context: y1.j, limit: Int): MutableList<Any?> = ArrayList()

    companion object {
        // The ids of persisted events as an SQL list, e.g. "(4,9)".
        fun k(events: Iterable<*>): String = events.joinToString(",", "(", ")") { (it as b_2).a.toString() }
    }
}

// A persisted event: its id, transport context and event.
class b_2(@JvmField val a: Long, @JvmField val b: Any?, @JvmField val c: Event) {
    class Event(val metadata: Map<String, String>) {
        fun c(): Builder = Builder(HashMap(metadata))
    }

    class Builder(val metadata: MutableMap<String, String>) {
        fun a(name: String, value: String): Builder {
            metadata[name] = value
            return this
        }

        fun c(): Event = Event(metadata)
    }
}

data class i_2(@JvmField val a: String, @JvmField val b: String)

interface h_2<A, B> {
    fun apply(o1: A): B
}
