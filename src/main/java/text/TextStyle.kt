package text

import com.telrenix.photoeditor.editor.data.FontFile

/**
 * Look and content of a text sticker. Alphas are 0..255; width and height are the size of the
 * text dialog's preview, which the sticker takes, 0 while unknown.
 */
data class TextStyle(
    var text: String = "",
    var textSize: Int = 30,
    var fontName: String = FontFile.fonts[0],
    var textColor: Int = -1,
    var textAlpha: Int = 255,
    var backgroundAlpha: Int = 255,
    var paddingWidth: Int = 12,
    var backgroundColor: Int = 0,
    var showBackground: Boolean = false,
    var paddingHeight: Int = 8,
    var shadow: Int = 0,
    var shadowBlur: Int = 0,
    var glow: Int = 0,
    var glowBlur: Int = 0,
    var width: Int = 0,
    var height: Int = 0
) {
    // The text dialog reads the alphas as transparencies and the font by its place in the list.
    val transparency: Int
        get() = 255 - textAlpha
    val backgroundTransparency: Int
        get() = 255 - backgroundAlpha
    val hasBackground: Boolean
        get() = showBackground
    val fontIndex: Int
        get() = FontFile.fonts.indexOf(fontName)
}
