package text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import com.telrenix.photoeditor.editor.data.FontFile
import sticker.Sticker

/**
 * A sticker showing textData's text in its font, colour and alpha, with its shadow, glow and
 * background. The look is fixed when the sticker is made: editing a text replaces its sticker.
 */
class TextSticker(context: Context, val textData: TextStyle) : Sticker() {

    // false while the text dialog edits this sticker
    var isActive = true

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = FontFile.getTypeface(context, textData.fontName)
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, textData.textSize.toFloat(), context.resources.displayMetrics
        )
    }
    private val backgroundPaint = Paint().apply {
        color = textData.backgroundColor
    }
    private val layout: StaticLayout
    private var alpha = 255

    override val width: Int
    override val height: Int

    init {
        val textWidth = Math.ceil(
            textData.text.split("\n").maxOf { paint.measureText(it).toDouble() }
        ).toInt().coerceAtLeast(1)
        layout = StaticLayout.Builder.obtain(textData.text, 0, textData.text.length, paint, textWidth)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .build()
        // The dialog's preview gives the size; without one, the text and its padding do.
        width = if (textData.width > 0) textData.width else textWidth + 2 * textData.paddingWidth
        height = if (textData.height > 0) textData.height else layout.height + 2 * textData.paddingHeight
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        if (textData.showBackground) {
            backgroundPaint.alpha = textData.backgroundAlpha * alpha / 255
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        }
        canvas.translate((width - layout.width) / 2f, (height - layout.height) / 2f)
        val color = textData.textColor
        if (textData.glow > 0) {
            paint.color = color
            paint.alpha = textData.glow * alpha / 255
            paint.setShadowLayer(textData.glowBlur + 1f, 0f, 0f, color)
            layout.draw(canvas)
        }
        paint.color = color
        paint.alpha = textData.textAlpha * alpha / 255
        if (textData.shadow > 0) {
            paint.setShadowLayer(
                textData.shadowBlur + 1f, textData.shadow.toFloat(), textData.shadow.toFloat(), Color.BLACK
            )
        } else {
            paint.clearShadowLayer()
        }
        layout.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }
}
