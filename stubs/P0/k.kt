// Stand-in for WorkManager's SettableFuture (k) and AbstractFuture's cancellation marker (a_2) under their obfuscated names: a holds the value.
package P0

open class k<V> {
    @JvmField
    var a: Any? = null

    fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        a = a_2()
        return true
    }

    // Completes this future with the other one.
    fun k(future: Any?): Boolean {
        a = future
        return true
    }
}

class a_2
