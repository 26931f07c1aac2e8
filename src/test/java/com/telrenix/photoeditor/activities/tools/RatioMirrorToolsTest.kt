package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

/** Ratio and Mirror, each opened as the editor's openToolAt does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RatioMirrorToolsTest {

    private fun picture(width: Int, height: Int, left: Int, right: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(left)
        canvas.drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = right })
        return bitmap
    }

    private fun <T : Activity> open(cls: Class<T>, open: String, bitmap: Bitmap): T {
        Photify.sharedBitmap = bitmap
        val intent = Intent(ApplicationProvider.getApplicationContext(), cls).putExtra("open", open)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun click(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertReturned(activity: Activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("done", shadowOf(activity).resultIntent.getStringExtra("done"))
        assertTrue(activity.isFinishing)
    }

    private fun near(expected: Int, actual: Int) =
        Math.abs(Color.red(expected) - Color.red(actual)) < 12 &&
            Math.abs(Color.green(expected) - Color.green(actual)) < 12 &&
            Math.abs(Color.blue(expected) - Color.blue(actual)) < 12

    @Test
    fun ratioSizesThePreviewColoursTheBackgroundAndContinueReturnsIt() {
        val activity = open(RatioToolActivity::class.java, "Ratio", picture(100, 100, Color.GREEN, Color.GREEN))
        val binding = activity.binding

        click(binding.styleList, 4) // 1:2
        click(binding.colorList, 3) // colour tab
        assertEquals(View.VISIBLE, binding.listViewRatio.visibility)
        click(binding.listViewRatio, 2) // black
        activity.onOptionsItemSelected(RoboMenuItem(R.id.itemContinue))

        assertReturned(activity)
        val result = Photify.sharedBitmap!!
        assertEquals(result.height / 2f, result.width.toFloat(), 1f)
        assertTrue(near(Color.BLACK, result.getPixel(result.width / 2, 2)))
        assertTrue(near(Color.GREEN, result.getPixel(result.width / 2, result.height / 2)))
    }

    @Test
    fun ratioStyleTabsKeepTheirListsAndSetTheBackground() {
        val activity = open(RatioToolActivity::class.java, "Ratio", picture(100, 100, Color.RED, Color.BLUE))
        val binding = activity.binding
        val blurred = (binding.styleImage.drawable as BitmapDrawable).bitmap

        // A second tap on a tab shows the same list, not one twice as long.
        click(binding.colorList, 1)
        click(binding.colorList, 2)
        click(binding.colorList, 1)
        assertEquals(29, binding.viewSeekbar.adapter!!.itemCount)
        click(binding.viewSeekbar, 2)
        assertTrue(binding.preview.background is BitmapDrawable)
        assertEquals(View.GONE, binding.styleImage.visibility)
        click(binding.colorList, 2)
        assertEquals(38, binding.viewSeekbar.adapter!!.itemCount)

        // The blur bar blurs the background picture again.
        binding.blurSeekBar.progress = 60
        assertNotSame(blurred, (binding.styleImage.drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun mirrorFlatPresetMirrorsThePictureAndSaveReturnsIt() {
        val activity = open(MirrorToolActivity::class.java, "Mirror", picture(200, 100, Color.RED, Color.BLUE))

        click(activity.binding.stylesRecycler, 1) // right half, mirrored to the left
        activity.onOptionsItemSelected(RoboMenuItem(R.id.imgSave))

        assertReturned(activity)
        val result = Photify.sharedBitmap!!
        assertEquals(result.width, result.height)
        assertTrue(near(Color.BLUE, result.getPixel(5, result.height / 2)))
        assertTrue(near(Color.BLUE, result.getPixel(result.width - 5, result.height / 2)))
    }

    @Test
    fun mirror3dSwitchAddsTheOverlayAnd2dRemovesIt() {
        val activity = open(MirrorToolActivity::class.java, "Mirror", picture(200, 100, Color.RED, Color.BLUE))
        val binding = activity.binding
        val container = binding.mirrorContainer
        fun snapshot(): Bitmap {
            val bitmap = Bitmap.createBitmap(container.width, container.height, Bitmap.Config.ARGB_8888)
            container.draw(Canvas(bitmap))
            return bitmap
        }

        click(binding.toolsRecycler, 1) // 3D
        assertEquals(20, binding.stylesRecycler.adapter!!.itemCount)
        var shown = snapshot()
        // Preset 0 of 3D: the left half mirrored, framed by the first overlay.
        assertTrue(!near(Color.RED, shown.getPixel(2, 2)))
        assertTrue(near(Color.RED, shown.getPixel(shown.width / 4, shown.height / 2)))

        click(binding.toolsRecycler, 0) // 2D
        assertEquals(15, binding.stylesRecycler.adapter!!.itemCount)
        shown = snapshot()
        assertTrue(near(Color.RED, shown.getPixel(2, 2)))
        assertTrue(near(Color.RED, shown.getPixel(shown.width - 5, shown.height / 2)))
    }
}
