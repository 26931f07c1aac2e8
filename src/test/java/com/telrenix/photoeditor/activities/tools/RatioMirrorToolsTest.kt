/*
 * Robolectric tests of the ratio and mirror tools on two-coloured test pictures. Each test opens
 * the tool, taps list items by index, then either draws the preview container or presses the menu
 * item that returns a bitmap, and samples pixels from it. From these tests, halves() is expected
 * to give red on the left and blue on the right. Colours are compared with near, so small shifts
 * from scaling and smoothing still pass.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.assertColor
import com.telrenix.photoeditor.assertReturned
import com.telrenix.photoeditor.clickItem
import com.telrenix.photoeditor.drawn
import com.telrenix.photoeditor.halves
import com.telrenix.photoeditor.itemAt
import com.telrenix.photoeditor.openTool
import com.telrenix.photoeditor.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

/** Ratio and Mirror, each opened as the editor's openToolAt does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RatioMirrorToolsTest {

    /**
     * True when red, green and blue each differ by at most 11, ignoring alpha; (0,250,5) is near
     * pure green, (0,240,0) is not.
     */
    private fun near(expected: Int, actual: Int) =
        Math.abs(Color.red(expected) - Color.red(actual)) < 12 &&
            Math.abs(Color.green(expected) - Color.green(actual)) < 12 &&
            Math.abs(Color.blue(expected) - Color.blue(actual)) < 12

    @Test
    fun ratioSizesThePreviewColoursTheBackgroundAndContinueReturnsIt() {
        val activity = openTool(RatioToolActivity::class.java, "Ratio", halves(100, 100, Color.GREEN, Color.GREEN))
        val binding = activity.binding

        clickItem(binding.styleList, 4) // 1:2
        clickItem(binding.colorList, 3) // colour tab
        assertEquals(View.VISIBLE, binding.listViewRatio.visibility)
        clickItem(binding.listViewRatio, 2) // black
        // The picked swatch is outlined as selected
        val swatch = binding.listViewRatio.itemAt(2).findViewById<View>(R.id.colorLayout)
        // The outline colour is sampled one pixel from the top, at the swatch's horizontal centre.
        assertColor(Color.parseColor("#FF4081"), drawn(swatch).getPixel(swatch.width / 2, 1))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.itemContinue))

        val result = assertReturned(activity)
        // At 1:2 the width is half the height, within one pixel of rounding.
        assertEquals(result.height / 2f, result.width.toFloat(), 1f)
        // A square picture in a 1:2 frame leaves bands above and below it, so a point two rows
        // from the top must be the chosen black.
        assertTrue(near(Color.BLACK, result.getPixel(result.width / 2, 2)))
        // The centre still shows the picture itself.
        assertTrue(near(Color.GREEN, result.getPixel(result.width / 2, result.height / 2)))
    }

    @Test
    fun ratioStyleTabsKeepTheirListsAndSetTheBackground() {
        val activity = openTool(RatioToolActivity::class.java, "Ratio", halves(100, 100))
        val binding = activity.binding
        // Kept to compare identity after the blur bar moves.
        val blurred = shown(binding.styleImage)

        // A second tap on a tab shows the same list, not one twice as long.
        clickItem(binding.colorList, 1)
        clickItem(binding.colorList, 2)
        clickItem(binding.colorList, 1)
        // Tab 1 lists 29 items; a list appended to on each tap would have grown past that.
        assertEquals(29, binding.viewSeekbar.adapter!!.itemCount)
        // Item 2 of that list replaces the background with a BitmapDrawable and hides the style
        // image.
        clickItem(binding.viewSeekbar, 2)
        assertTrue(binding.preview.background is BitmapDrawable)
        assertEquals(View.GONE, binding.styleImage.visibility)
        clickItem(binding.colorList, 2)
        // Tab 2 lists 38 items.
        assertEquals(38, binding.viewSeekbar.adapter!!.itemCount)

        // The blur bar blurs the background picture again.
        binding.blurSeekBar.progress = 60
        // Only a different bitmap object is required here, not different pixels.
        assertNotSame(blurred, shown(binding.styleImage))
    }

    @Test
    fun mirrorFlatPresetMirrorsThePictureAndSaveReturnsIt() {
        val activity = openTool(MirrorToolActivity::class.java, "Mirror", halves(200, 100))

        // Preset 1 copies the blue right half over the left.
        clickItem(activity.binding.stylesRecycler, 1) // right half, mirrored to the left
        activity.onOptionsItemSelected(RoboMenuItem(R.id.imgSave))

        val result = assertReturned(activity)
        // The result is expected to be square although the picture is 200x100.
        assertEquals(result.width, result.height)
        // Blue at both edges shows the mirrored right half on each side.
        assertTrue(near(Color.BLUE, result.getPixel(5, result.height / 2)))
        assertTrue(near(Color.BLUE, result.getPixel(result.width - 5, result.height / 2)))
    }

    @Test
    fun mirror3dSwitchAddsTheOverlayAnd2dRemovesIt() {
        val activity = openTool(MirrorToolActivity::class.java, "Mirror", halves(200, 100))
        val binding = activity.binding
        val container = binding.mirrorContainer

        clickItem(binding.toolsRecycler, 1) // 3D
        // The 3D tool offers 20 presets, where 2D below offers 15.
        assertEquals(20, binding.stylesRecycler.adapter!!.itemCount)
        var shown = drawn(container)
        // Preset 0 of 3D: the left half mirrored, framed by the first overlay.
        assertTrue(!near(Color.RED, shown.getPixel(2, 2)))
        assertTrue(near(Color.RED, shown.getPixel(shown.width / 4, shown.height / 2)))

        clickItem(binding.toolsRecycler, 0) // 2D
        assertEquals(15, binding.stylesRecycler.adapter!!.itemCount)
        shown = drawn(container)
        // In 2D the red left half mirrored to the right gives red at the corner and at the right
        // edge.
        assertTrue(near(Color.RED, shown.getPixel(2, 2)))
        assertTrue(near(Color.RED, shown.getPixel(shown.width - 5, shown.height / 2)))
    }
}
