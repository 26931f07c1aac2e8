// Stand-in for WorkManager's ConstraintTracker, whose state is package-private: currentState is the current state.
package work

class ConstraintTracker<T> {
    @JvmField
    var currentState: Any? = null
}
