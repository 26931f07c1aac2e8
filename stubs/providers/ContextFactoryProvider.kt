// Stand-in for datatransport's CreationContextFactory_Factory.
package providers

import backend.ContextFactory

class ContextFactoryProvider {
    fun get(): Any? = ContextFactory()
}
