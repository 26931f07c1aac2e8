// Stand-in for WorkManager's WorkForegroundRunnable (future, worker) and SerialExecutor (scheduleNext runs the next task), whose members are package-private.
package work

import androidx.work.ListenableWorker

class WorkForegroundRunnable(@JvmField val future: SettableFuture<*>, @JvmField val worker: ListenableWorker)

open class SerialExecutor {
    /**
     * Runs nothing here, unlike WorkManager's SerialExecutor, which takes the next queued task and
     * executes it.
     */
    open fun scheduleNext() {}
}
