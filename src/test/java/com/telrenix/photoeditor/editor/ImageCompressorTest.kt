/*
 * Checks ImageCompressor on a red 800x400 JPEG with 200x200 bounds and quality 90. compress must
 * write the file into a folder named Compress, keeping the source's base name with a .jpeg
 * extension, scaled down so that the 2:1 shape fits within the bounds.
 */
package com.telrenix.photoeditor.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.saveTo
import com.telrenix.photoeditor.solid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressorTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun jpeg(width: Int, height: Int) =
        solid(width, height, Color.RED).saveTo(File(context.cacheDir, "photo.jpg"), Bitmap.CompressFormat.JPEG)

    @Test
    fun compressWritesTheImageScaledWithinItsBoundsToTheCompressFolder() {
        val compressor = ImageCompressor(context)
        compressor.maxWidth = 200f
        compressor.maxHeight = 200f
        compressor.quality = 90

        val result = compressor.compress(jpeg(800, 400))

        assertEquals("Compress", result.parentFile!!.name)
        // The source photo.jpg comes back with the .jpeg extension.
        assertEquals("photo.jpeg", result.name)
        val decoded = BitmapFactory.decodeFile(result.path)
        assertEquals(200, decoded.width)
        // Scaling 800x400 into 200x200 uses the smaller factor, min(200/800, 200/400) = 0.25,
        // giving 200x100.
        assertEquals(100, decoded.height)
        // Only red above 200 is required, which allows for JPEG loss.
        assertTrue(Color.red(decoded.getPixel(100, 50)) > 200)
    }
}
