// Stand-in for datatransport's dependency providers (javax.inject.Provider and InstanceFactory).
package di

interface ValueProvider {
    fun get(): Any
}

class InstanceProvider(@JvmField val instance: Any?)
