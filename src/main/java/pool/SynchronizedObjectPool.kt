package pool

/**
 * Only acquire and releaseUnique run under the lock. The inherited release does not.
 */
class SynchronizedObjectPool(maxSize: Int) : ObjectPool(maxSize) {
    val lock = Any()
    override fun acquire(): Any? = synchronized(lock) { super.acquire() }
    override fun releaseUnique(instance: Any): Boolean = synchronized(lock) { super.releaseUnique(instance) }
}
