package imagefile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.telrenix.photoeditor.Photify

/**
 * The app's bitmap helpers: the bitmap handed between screens, and bitmaps from the assets.
 */
object BitmapHelper {
    /** The bitmap the editor hands to a tool, and a tool back to the editor. */
    @JvmStatic
    fun sharedBitmap(): Bitmap = Photify.sharedBitmap!!

    /** Decodes an image of the app's assets, e.g. "background/bg_1.webp". */
    @JvmStatic
    fun decodeAsset(context: Context, assetPath: String): Bitmap =
        context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) }!!
}
