package com.bumptech.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.telrenix.photoeditor.Photify

/**
 * The app's bitmap helpers: the bitmap handed between screens, and bitmaps from the assets.
 */
object c_2 {
    /** The bitmap the editor hands to a tool, and a tool back to the editor. */
    @JvmStatic
    fun p(): Bitmap = Photify.sharedBitmap!!

    /** Decodes an image of the app's assets, e.g. "background/bg_1.webp". */
    @JvmStatic
    fun m(context: Context, assetPath: String): Bitmap =
        context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) }!!
}
