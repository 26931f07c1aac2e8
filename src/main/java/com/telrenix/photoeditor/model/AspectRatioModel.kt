/*
 * Holds one ratio choice. ratio divides width by height as floats, so 16:9 gives about 1.78.
 */
package com.telrenix.photoeditor.model

/**
 * One aspect-ratio entry: the ratio as width:height, the icon unselected and selected, and the
 * label.
 */
class AspectRatioModel(
    val width: Int,
    val height: Int,
    val unselectedIcon: Int,
    val selectedIcon: Int,
    val name: String
) {
    val ratio: Float
        get() = width.toFloat() / height
}
