/*
 * A callback that receives the position of the tapped row in the font list.
 */
package app.editor.text

/** Told which row of the font list was tapped. */
interface FontSelectListener {
    fun onFontSelected(position: Int)
}
