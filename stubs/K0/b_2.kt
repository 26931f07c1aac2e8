// Stand-in for WorkManager's ConstraintController under its obfuscated name: d the tracked state, e its callback, d(e, state) tells the callback.
package K0

open class b_2<T> {
    @JvmField
    var d: Any? = null

    @JvmField
    var e: Any? = null

    open fun d(callback: Any?, state: Any?) {}
}
