// Stand-in for WorkManager's Processor (stopWork: stops the work of a token) and WorkerWrapper (future: its result future), whose members the app's leftover roles name and WorkManager 2.7.1 keeps private or lacks.
package work

class Processor {
    /**
     * Stops nothing here, unlike WorkManager's Processor, which interrupts the work running for
     * the token.
     */
    fun stopWork(token: StartStopToken, schedule: Boolean) {}
}

class WorkerWrapper(@JvmField val future: SettableFuture<*>)
