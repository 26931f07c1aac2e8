// Stand-in for the state object handed to Glide's StateLoader (MultiRoleDelegate kind 2).
package support

import app.dispatch.MultiRoleDelegate

class LoaderState(value: Int)
