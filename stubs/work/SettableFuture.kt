// Stand-in for WorkManager's SettableFuture and AbstractFuture's cancellation marker, whose value field is package-private: value holds the result.
package work

open class SettableFuture<V> {
    @JvmField
    var value: Any? = null

    /**
     * Always overwrites value and returns true here, while AbstractFuture's cancel returns false
     * once the future is done and runs its listeners.
     */
    fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        value = Cancellation()
        return true
    }

    // Completes this future with the other one.
    fun setFuture(future: Any?): Boolean {
        value = future
        return true
    }
}

class Cancellation
