package com.telrenix.photoeditor.editor.data

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

/** The text tool's fonts, read from assets/fonts/<name>. */
object FontFile {
    val fonts = listOf("0.otf", "1.otf", "2.otf")

    private val cache = HashMap<String, Typeface>()

    /** The font of that name, read once. */
    @JvmStatic
    fun getTypeface(context: Context, name: String): Typeface =
        cache.getOrPut(name) { Typeface.createFromAsset(context.assets, "fonts/$name") }

    @JvmStatic
    fun setFontByName(context: Context, textView: TextView, name: String) {
        textView.typeface = getTypeface(context, name)
    }
}
