package pool

import pooled.PooledItem

/**
 * acquire, release and releaseUnique all run under the lock.
 */
class SynchronizedObjectPool(maxSize: Int) : ObjectPool(maxSize) {
    val lock = Any()
    override fun acquire(): Any? = synchronized(lock) { super.acquire() }
    override fun release(instance: PooledItem) = synchronized(lock) { super.release(instance) }
    override fun releaseUnique(instance: Any): Boolean = synchronized(lock) { super.releaseUnique(instance) }
}
