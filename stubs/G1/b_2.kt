// Stand-in for datatransport's SynchronizationGuard.CriticalSection under its obfuscated name.
package G1

interface b_2<T> {
    fun b(): T
}
