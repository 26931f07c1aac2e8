package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.c_2
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

/** Blur (brush), Blur Square and Splash Square, each opened as the editor's openToolAt does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlurToolsTest {

    /** Red on the left half, blue on the right. */
    private fun halves(width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.RED)
        canvas.drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = Color.BLUE })
        return bitmap
    }

    private fun <T : Activity> open(cls: Class<T>, open: String, bitmap: Bitmap): T {
        Photify.sharedBitmap = bitmap
        val intent = Intent(ApplicationProvider.getApplicationContext(), cls).putExtra("open", open)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = SystemClock.uptimeMillis() + 10000
        while (!condition() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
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

    private fun isMixed(color: Int) = Color.red(color) in 30..225 && Color.blue(color) in 30..225
    private fun isRed(color: Int) = Color.red(color) > 230 && Color.blue(color) < 25
    private fun isGrey(color: Int) =
        Math.abs(Color.red(color) - Color.green(color)) < 8 && Math.abs(Color.blue(color) - Color.green(color)) < 8

    /** Drags across the picture row y, from x0 to x1 (picture pixels), on the blur view. */
    private fun brush(view: View, picture: Bitmap, y: Float, x0: Float, x1: Float) {
        val fit = minOf(view.width.toFloat() / picture.width, view.height.toFloat() / picture.height)
        val left = (view.width - picture.width * fit) / 2
        val top = (view.height - picture.height * fit) / 2
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to x0, MotionEvent.ACTION_MOVE to x1, MotionEvent.ACTION_UP to x1)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, left + x * fit, top + y * fit, 0))
        }
    }

    @Test
    fun blurBrushBlursWhereTheFingerGoesAndSaveReturnsIt() {
        val picture = halves(320, 320)
        val activity = open(BlurToolActivity::class.java, "Blur", picture)

        brush(activity.binding.blurView, picture, 80f, 100f, 220f)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))

        assertReturned(activity)
        val result = Photify.sharedBitmap!!
        // Brushed across the red/blue edge: blended there; the edge further down stays sharp.
        assertTrue(isMixed(result.getPixel(158, 80)))
        assertTrue(isRed(result.getPixel(158, 250)))
    }

    @Test
    fun blurOptionsSwitchWhatTheBrushPaintsAndReset() {
        val picture = halves(320, 320)
        val activity = open(BlurToolActivity::class.java, "Blur", picture)
        val view = activity.binding.blurView
        val options = activity.binding.recyclerView

        brush(view, picture, 80f, 100f, 220f)
        assertTrue(isMixed(view.drawingBitmap.getPixel(158, 80)))
        // Original: the brush paints the unblurred picture back.
        click(options, 1)
        brush(view, picture, 80f, 100f, 220f)
        assertTrue(isRed(view.drawingBitmap.getPixel(158, 80)))
        // Blur again, then Reset: the picture and the slider go back to the start.
        click(options, 0)
        brush(view, picture, 200f, 100f, 220f)
        assertTrue(isMixed(view.drawingBitmap.getPixel(158, 200)))
        click(options, 4)
        assertTrue(isRed(view.drawingBitmap.getPixel(158, 200)))
        assertEquals(view.brushRadius, activity.binding.seekbar.value, 0f)
    }

    @Test
    fun blurSquareBlursTheBackgroundAppliesAStyleAndContinueReturnsTheSquare() {
        val activity = open(BlurSquareToolActivity::class.java, "Square", halves(200, 100))
        val binding = activity.binding
        waitFor { binding.squareView.drawable != null && binding.backgroundImage.drawable != null }

        binding.seekBar.progress = 70
        click(binding.optionsList, 2)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_continue))

        assertReturned(activity)
        val result = Photify.sharedBitmap!!
        val size = result.width
        assertEquals(size, result.height)
        // Above the picture the blurred background shows; the picture itself stays sharp.
        assertTrue(isMixed(result.getPixel(size / 2 - 3, size / 8)))
        assertTrue(isRed(result.getPixel(size / 2 - 6, size / 2)))
        // Style 2 frames a square of 0.55 of the half side: its frame is drawn at 0.58.
        val frame = c_2.m(activity, "splash/style_2_frame.webp")
        val expected = frame.getPixel((1.58f / 2 * frame.width).toInt(), frame.height / 2)
        val actual = result.getPixel((1.58f / 2 * size).toInt(), size / 2)
        assertEquals(Color.red(expected).toFloat(), Color.red(actual).toFloat(), 30f)
        assertEquals(Color.green(expected).toFloat(), Color.green(actual).toFloat(), 30f)
    }

    @Test
    fun blurSquareSwapMovesTheBlurIntoTheSquare() {
        val activity = open(BlurSquareToolActivity::class.java, "Square", halves(200, 100))
        val binding = activity.binding
        waitFor { binding.squareView.drawable != null && binding.backgroundImage.drawable != null }
        binding.seekBar.progress = 70

        binding.btnBack.performClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_continue))

        val result = Photify.sharedBitmap!!
        val size = result.width
        assertTrue(isRed(result.getPixel(size / 2 - 3, size / 8)))
        assertTrue(isMixed(result.getPixel(size / 2 - 3, size / 2)))
    }

    @Test
    fun splashSquareGreysTheBackgroundSwapsAndDoneReturnsIt() {
        val activity = open(SplashSquareToolActivity::class.java, "Square", halves(200, 100))
        val binding = activity.binding!!
        waitFor { binding.squareView.drawable != null && binding.backgroundImage.drawable != null }

        // At first the background is grey and the picture in the square keeps its colour.
        val before = Bitmap.createBitmap(binding.squareLayout.width, binding.squareLayout.height, Bitmap.Config.ARGB_8888)
        binding.squareLayout.draw(Canvas(before))
        val size = before.width
        assertTrue(isGrey(before.getPixel(size / 4, size / 8)))
        assertTrue(isRed(before.getPixel(size / 4, size / 2)))

        // The swap button greys the square instead; Done hands that back.
        binding.btnBack.performClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_done))

        assertReturned(activity)
        val result = Photify.sharedBitmap!!
        assertTrue(isRed(result.getPixel(size / 4, size / 8)))
        assertTrue(isGrey(result.getPixel(size / 4, size / 2)))
    }
}
