// Stand-in for the cancellable transition/animation handle (obfuscated v0.q) that ResultCallback's cancel role stops.
package v0

open class q_2 {
    open fun cancel() {}
}
