/*
 * Robolectric tests open the blur brush, Blur Square and Splash Square tools with a picture whose
 * left half is red and right half is blue. They check pixels by class rather than by exact value:
 * blended, nearly pure red, or grey. The brush test maps picture coordinates into the view before
 * dragging, then reads either the view's drawing bitmap or the bitmap the tool hands back. The
 * square tools are read only after both their square image and their background image have loaded.
 * Results come back through assertReturned or directly from Photify.sharedBitmap.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.assertReturned
import com.telrenix.photoeditor.clickItem
import com.telrenix.photoeditor.drawn
import com.telrenix.photoeditor.halves
import com.telrenix.photoeditor.idle
import com.telrenix.photoeditor.openTool
import com.telrenix.photoeditor.stroke
import com.telrenix.photoeditor.waitFor
import imagefile.BitmapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

/** Blur (brush), Blur Square and Splash Square, each opened as the editor's openToolAt does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlurToolsTest {

    // Blur Square opened with the picture and its background both shown.
    private fun blurSquare(): BlurSquareToolActivity {
        val activity = openTool(BlurSquareToolActivity::class.java, "Square", halves(200, 100))
        // Both images load asynchronously; idle then runs whatever work the load posted.
        waitFor { activity.binding.squareView.drawable != null && activity.binding.backgroundImage.drawable != null }
        idle()
        return activity
    }

    /**
     * A blend of red and blue keeps both channels in the middle: (128, 0, 128) passes, while pure
     * red (255, 0, 0) fails the blue test.
     */
    private fun isMixed(color: Int) = Color.red(color) in 30..225 && Color.blue(color) in 30..225
    private fun isRed(color: Int) = Color.red(color) > 230 && Color.blue(color) < 25
    /**
     * Grey means red and blue each lie within 8 of green: (100, 104, 98) passes.
     */
    private fun isGrey(color: Int) =
        Math.abs(Color.red(color) - Color.green(color)) < 8 && Math.abs(Color.blue(color) - Color.green(color)) < 8

    /** Drags across the picture row y, from x0 to x1 (picture pixels), on the blur view. */
    private fun brush(view: View, picture: Bitmap, y: Float, x0: Float, x1: Float) {
        // Assumes the picture is fitted and centred in the view. For example, a 640x960 view and a
        // 320x320 picture give fit = min(2, 3) = 2, left = 0 and top = (960 - 640) / 2 = 160, so
        // picture row 80 becomes view row 320.
        val fit = minOf(view.width.toFloat() / picture.width, view.height.toFloat() / picture.height)
        val left = (view.width - picture.width * fit) / 2
        val top = (view.height - picture.height * fit) / 2
        val row = top + y * fit
        stroke(view, left + x0 * fit to row, left + x1 * fit to row, left + x1 * fit to row)
    }

    @Test
    fun blurBrushBlursWhereTheFingerGoesAndSaveReturnsIt() {
        val picture = halves(320, 320)
        val activity = openTool(BlurToolActivity::class.java, "Blur", picture)

        // The stroke runs along row 80 from x 100 to 220, crossing the red/blue edge at x 160, so
        // pixel 158 lies just left of the edge inside the brushed band.
        brush(activity.binding.blurView, picture, 80f, 100f, 220f)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))

        val result = assertReturned(activity)
        // Brushed across the red/blue edge: blended there; the edge further down stays sharp.
        assertTrue(isMixed(result.getPixel(158, 80)))
        assertTrue(isRed(result.getPixel(158, 250)))
    }

    @Test
    fun blurOptionsSwitchWhatTheBrushPaintsAndReset() {
        val picture = halves(320, 320)
        val activity = openTool(BlurToolActivity::class.java, "Blur", picture)
        val view = activity.binding.blurView
        val options = activity.binding.recyclerView

        brush(view, picture, 80f, 100f, 220f)
        // drawingBitmap is the view's working image, so brush effects can be checked before
        // anything is saved.
        assertTrue(isMixed(view.drawingBitmap.getPixel(158, 80)))
        // Original: the brush paints the unblurred picture back.
        clickItem(options, 1)
        brush(view, picture, 80f, 100f, 220f)
        assertTrue(isRed(view.drawingBitmap.getPixel(158, 80)))
        // Blur again, then Reset: the picture and the slider go back to the start.
        clickItem(options, 0)
        brush(view, picture, 200f, 100f, 220f)
        assertTrue(isMixed(view.drawingBitmap.getPixel(158, 200)))
        // Option 4 resets: the pixel brushed at row 200 turns red again and the slider goes back
        // to the view's brushRadius.
        clickItem(options, 4)
        assertTrue(isRed(view.drawingBitmap.getPixel(158, 200)))
        assertEquals(view.brushRadius, activity.binding.seekbar.value, 0f)
    }

    @Test
    fun blurSquareBlursTheBackgroundAppliesAStyleAndContinueReturnsTheSquare() {
        val activity = blurSquare()
        val binding = activity.binding

        // Setting the progress in code sets the blur strength, and option 2 chooses the frame
        // style.
        binding.seekBar.progress = 70
        clickItem(binding.optionsList, 2)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_continue))

        val result = assertReturned(activity)
        val size = result.width
        assertEquals(size, result.height)
        // Above the picture the blurred background shows; the picture itself stays sharp.
        assertTrue(isMixed(result.getPixel(size / 2 - 3, size / 8)))
        assertTrue(isRed(result.getPixel(size / 2 - 6, size / 2)))
        // Style 2 frames a square of 0.55 of the half side: its frame is drawn at 0.58.
        val frame = BitmapHelper.decodeAsset(activity, "splash/style_2_frame.webp")
        // The frame is checked at 1.58/2 = 0.79 of the width, which is the centre plus 0.58 of the
        // half side; with a 1000 px result that is x = 790. Red and green must each match within
        // 30.
        val expected = frame.getPixel((1.58f / 2 * frame.width).toInt(), frame.height / 2)
        val actual = result.getPixel((1.58f / 2 * size).toInt(), size / 2)
        assertEquals(Color.red(expected).toFloat(), Color.red(actual).toFloat(), 30f)
        assertEquals(Color.green(expected).toFloat(), Color.green(actual).toFloat(), 30f)
    }

    @Test
    fun blurSquareWithoutAPictureLeavesTheSliderWithNothingToBlur() {
        // With no shared picture the tool opens empty; once the subtitle is gone, setup has
        // finished, and moving the slider still leaves the background without a drawable.
        Photify.sharedBitmap = null
        val activity = Robolectric.buildActivity(BlurSquareToolActivity::class.java).setup().get()
        waitFor { activity.binding.subtitleText.visibility == View.GONE }

        activity.binding.seekBar.progress = 40
        assertEquals(null, activity.binding.backgroundImage.drawable)
    }

    @Test
    fun blurSquareSwapMovesTheBlurIntoTheSquare() {
        val activity = blurSquare()
        val binding = activity.binding
        binding.seekBar.progress = 70

        // btnBack acts as the swap button: afterwards the background above the picture stays sharp
        // red and the centre of the square comes out blended.
        binding.btnBack.performClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_continue))

        // This test reads Photify.sharedBitmap directly instead of calling assertReturned.
        val result = Photify.sharedBitmap!!
        val size = result.width
        assertTrue(isRed(result.getPixel(size / 2 - 3, size / 8)))
        assertTrue(isMixed(result.getPixel(size / 2 - 3, size / 2)))
    }

    @Test
    fun splashSquareGreysTheBackgroundSwapsAndDoneReturnsIt() {
        val activity = openTool(SplashSquareToolActivity::class.java, "Square", halves(200, 100))
        // The binding here is nullable, so it is unwrapped once and reused.
        val binding = activity.binding!!
        waitFor { binding.squareView.drawable != null && binding.backgroundImage.drawable != null }
        idle()

        // At first the background is grey and the picture in the square keeps its colour.
        val before = drawn(binding.squareLayout)
        val size = before.width
        assertTrue(isGrey(before.getPixel(size / 4, size / 8)))
        assertTrue(isRed(before.getPixel(size / 4, size / 2)))

        // The swap button greys the square instead; Done hands that back.
        binding.btnBack.performClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_done))

        val result = assertReturned(activity)
        // After the swap the colours trade places: the top area keeps the picture's red and the
        // square's left half turns grey.
        assertTrue(isRed(result.getPixel(size / 4, size / 8)))
        assertTrue(isGrey(result.getPixel(size / 4, size / 2)))
    }
}
