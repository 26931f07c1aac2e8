// Stand-in for the element type that androidx.core's Pools.SimplePool holds.
package pooled

interface PooledItem
