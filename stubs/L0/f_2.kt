// Stand-in for WorkManager's ConstraintTracker under its obfuscated name: e is the current state.
package L0

class f_2<T> {
    @JvmField
    var e: Any? = null
}
