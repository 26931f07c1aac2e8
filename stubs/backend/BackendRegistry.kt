// Stand-in for datatransport's MetadataBackendRegistry and CreationContextFactory.
package backend

import android.content.Context

class ContextFactory

class BackendRegistry(context: Context?, factory: ContextFactory?)
