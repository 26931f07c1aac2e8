/*
 * Fixed-capacity LIFO pool. Release pushes onto items at index size, and acquire pops the most
 * recently released instance or returns null when empty. A full pool silently drops released
 * instances. releaseUnique first scans for the same reference and throws IllegalStateException on
 * a duplicate.
 */
package pool

import pooled.PooledItem

open class ObjectPool(maxSize: Int) {
    val items: Array<Any?>
    var size = 0

    constructor() : this(256)

    init {
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        items = arrayOfNulls(maxSize)
    }

    open fun acquire(): Any? {
        if (size > 0) {
            val lastIndex = size - 1
            val instance = items[lastIndex] as Any
            // Clearing the slot stops the pool from keeping a reference to the instance it handed
            // out.
            items[lastIndex] = null
            size--
            return instance
        }
        return null
    }

    open fun release(instance: PooledItem) {
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }

    open fun releaseUnique(instance: Any): Boolean {
        var isInPool = false
        for (i in 0 until size) {
            if (items[i] === instance) {
                isInPool = true
                break
            }
        }
        check(!isInPool) { "Already in the pool!" }
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }
}
