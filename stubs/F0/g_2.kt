// Stand-in for WorkManager's Processor (g: stops the work of an id) and WorkerWrapper (s: q is its result future), under their obfuscated names.
package F0

class g_2 {
    fun e(id: N0.j, schedule: Boolean) {}
}

class s_2(@JvmField val q: P0.k<*>)
