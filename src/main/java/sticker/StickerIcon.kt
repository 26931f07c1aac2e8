package sticker

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import events.IconAction

/**
 * A handle drawn at one corner of the selected sticker. gravity picks the corner: 0 left-top,
 * 1 right-top, 2 left-bottom, 3 right-bottom. A touch on it runs iconEvent.
 */
class StickerIcon(
    val drawable: Drawable,
    val gravity: Int,
    val name: String
) {
    var iconEvent: IconAction? = null

    // Centre of the icon on the canvas, set each time the selected sticker is drawn
    var x = 0f
    var y = 0f

    fun draw(canvas: Canvas, radius: Float) {
        drawable.setBounds(
            (x - radius).toInt(), (y - radius).toInt(),
            (x + radius).toInt(), (y + radius).toInt()
        )
        drawable.draw(canvas)
    }
}
