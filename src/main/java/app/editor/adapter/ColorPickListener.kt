/*
 * Receives the swatch tapped in the small colour list.
 */
package app.editor.adapter

/**
 * Told by the small colour list (SmallColorAdapter) which colour was tapped.
 */
interface ColorPickListener {
    fun onColorPicked(colorItem: ColorItem)
}
