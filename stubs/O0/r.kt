// Stand-in for WorkManager's WorkForegroundRunnable (r: a its future, d the worker) and SerialExecutor (n_2: a schedules the next task), under their obfuscated names.
package O0

import androidx.work.ListenableWorker

class r(@JvmField val a: P0.k<*>, @JvmField val d: ListenableWorker)

open class n_2 {
    open fun a() {}
}
