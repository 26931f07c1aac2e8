// Stand-in for material's Snackbar (BaseTransientBottomBar) as its action click reads it: dispatch(event) dismisses it with that event.
package app.ui

interface ClickDelegate {
    fun dispatch(event: Int)
}
