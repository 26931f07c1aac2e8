// Stand-in for the Glide model loader that MultiRoleDelegate kind 2 builds from its LoaderState.
package loaders

import app.dispatch.MultiRoleDelegate
import loader.Loader
import support.LoaderState

class StateLoader(state: LoaderState) : Loader
