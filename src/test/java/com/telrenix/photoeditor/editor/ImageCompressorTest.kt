package com.telrenix.photoeditor.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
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

    private fun jpeg(width: Int, height: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.RED)
        val file = File(context.cacheDir, "photo.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    @Test
    fun compressWritesTheImageScaledWithinItsBoundsToTheCompressFolder() {
        val compressor = ImageCompressor(context)
        compressor.maxWidth = 200f
        compressor.maxHeight = 200f
        compressor.quality = 90

        val result = compressor.compress(jpeg(800, 400))

        assertEquals("Compress", result.parentFile!!.name)
        assertEquals("photo.jpeg", result.name)
        val decoded = BitmapFactory.decodeFile(result.path)
        assertEquals(200, decoded.width)
        assertEquals(100, decoded.height)
        assertTrue(Color.red(decoded.getPixel(100, 50)) > 200)
    }
}
