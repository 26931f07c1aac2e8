// Stand-in for the state object handed to Glide's StateLoader (androidx.room.j kind 2).
package support

class LoaderState(value: Int)
