package app.editor.adapter

/**
 * One swatch of the colour lists, as a packed ARGB colour.
 */
class ColorItem(val color: Int)
