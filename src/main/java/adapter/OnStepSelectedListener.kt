/*
 * Single callback that passes the chosen step index to its listener.
 */
package adapter

/** The text tool's steps: 0 edit the text, 1 style it, 2 add it to the editor. */
interface OnStepSelectedListener {
    fun onStepSelected(stepIndex: Int)
}
