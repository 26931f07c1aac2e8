package com.telrenix.photoeditor.editor.data

/**
 * The colours of the colour lists, as "#RRGGBB" strings. colorList feeds the large swatches, whose
 * row 0 is the "none" cell; brushColorList feeds the brush swatches.
 */
object ColorCode {
    val colorList: List<String> = listOf(
        "#FFFFFF", "#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7",
        "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
        "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B"
    )

    val brushColorList: List<String> = listOf(
        "#000000", "#FFFFFF", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
        "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
        "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B"
    )
}
