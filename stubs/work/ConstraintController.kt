// Stand-in for WorkManager's ConstraintController, whose state and callback are private: currentValue the tracked state, callback its callback, updateCallback(callback, state) tells the callback.
package work

open class ConstraintController<T> {
    @JvmField
    var currentValue: Any? = null

    @JvmField
    var callback: Any? = null

    /**
     * Does nothing here, while WorkManager's version tells the callback whether the constraint is
     * met for its work specs.
     */
    open fun updateCallback(callback: Any?, state: Any?) {}
}
