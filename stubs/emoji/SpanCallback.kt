// Stand-in for emoji2's internals: EmojiProcessor's span callback, EmojiMetadata (GlyphInfo), TypefaceEmojiSpan (GlyphSpan), SpannableBuilder (SpanBuilder).
package emoji

import android.text.Spannable

interface SpanCallback {
    fun applySpan(charSequence: CharSequence, start: Int, end: Int, glyph: GlyphInfo): Boolean

    fun getResult(): Any?
}

class GlyphInfo(@JvmField val flags: Int)

class GlyphSpan(glyph: GlyphInfo)

class SpanBuilder(private val text: Spannable) {
    fun setSpan(what: Any, start: Int, end: Int, flags: Int) = text.setSpan(what, start, end, flags)
}
