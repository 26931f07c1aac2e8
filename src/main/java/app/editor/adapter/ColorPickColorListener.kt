/*
 * Receives a swatch tapped in the large colour list, with its row.
 */
package app.editor.adapter

/**
 * Told by the large colour list (LargeColorAdapter) which colour was tapped, and at which row.
 */
interface ColorPickColorListener {
    fun applyColor(clr: ColorItem, position: Int)
}
