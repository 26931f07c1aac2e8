// Stand-in for datatransport's SynchronizationGuard.CriticalSection.
package app.sync

interface Executable {
    fun execute(): Any?
}
