// Stand-in for the Glide model loader that androidx.room.j kind 2 builds from its LoaderState.
package loaders

import loader.Loader
import support.LoaderState

class StateLoader(state: LoaderState) : Loader
