// Stand-in for the cancellable transition/animation handle that ResultCallback's cancel role stops.
package effects

open class EffectHandle {
    open fun cancel() {}
}
