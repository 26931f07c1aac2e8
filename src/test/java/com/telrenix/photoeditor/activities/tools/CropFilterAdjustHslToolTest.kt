/*
 * Robolectric tests open the crop, filter, adjustment and HSL tools on a 200x100 picture, red on
 * the left and blue on the right, and check either the preview or the bitmap each tool returns.
 * Touch helpers tap recycler rows, press and release compare views, and drag sliders to their ends
 * with real MotionEvents. The adjustment tests wait for the slider controller fragment to be
 * resumed or removed before going on, because its panel replaces the option list while it is open.
 * The last test presets the "key_click_counter" preference to show that every third save goes
 * through the interstitial path and still returns the same result.
 */
package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.assertColor
import com.telrenix.photoeditor.halves
import com.telrenix.photoeditor.itemAt
import com.telrenix.photoeditor.openTool
import com.telrenix.photoeditor.returned
import com.telrenix.photoeditor.shown
import com.telrenix.photoeditor.touch
import com.telrenix.photoeditor.waitFor
import imagefile.BitmapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropFilterAdjustHslToolTest {

    // Opens the tool as the editor's openToolAt does, with a red left half and a blue right half.
    private fun <T : Activity> open(tool: Class<T>, open: String?): T = openTool(tool, open, halves(200, 100))

    /**
     * Clicks the view bound at that adapter position, as a finger tap on the row would.
     */
    private fun tap(list: RecyclerView, position: Int) = list.itemAt(position).performClick()

    @Test
    fun cropWithASquareRatioReturnsTheSquareFromTheMiddle() {
        val activity = open(CropperToolActivity::class.java, "Crop")
        val crop = activity.binding.cropImageView
        assertFalse(crop.isFixAspectRatio)

        // Row 2 of the "Free" list is 1:1
        tap(activity.binding.recyclerView, 2)
        assertTrue(crop.isFixAspectRatio)
        shadowOf(activity).clickMenuItem(R.id.imgSave)

        val result = returned(activity)
        // The largest square in a 200x100 picture is 100 px wide, and a centred one spans x 50 to
        // 150, so it holds red on its left and blue on its right. A difference of up to 3 px is
        // allowed for rounding.
        assertTrue("${result.width} vs ${result.height}", abs(result.width - result.height) <= 3)
        assertTrue(result.width in 50..100)
        assertColor(Color.RED, result.getPixel(2, result.height / 2))
        assertColor(Color.BLUE, result.getPixel(result.width - 3, result.height / 2))
    }

    @Test
    fun cropRotateAndFlipButtonsTurnTheImageAndFreeUnlocksTheRatio() {
        val activity = open(CropperToolActivity::class.java, "Crop")
        tap(activity.binding.recyclerView, 2)
        // Row 0 is Free, and tapping it releases the 1:1 lock set just before.
        tap(activity.binding.recyclerView, 0)
        assertFalse(activity.binding.cropImageView.isFixAspectRatio)

        // Right turn: red on top; then a vertical flip: red at the bottom
        activity.binding.rotateRightBtn.performClick()
        activity.binding.flipVerticallyBtn.performClick()
        shadowOf(activity).clickMenuItem(R.id.imgSave)

        val result = returned(activity)
        assertTrue(result.height > result.width)
        assertColor(Color.BLUE, result.getPixel(result.width / 2, 2))
        assertColor(Color.RED, result.getPixel(result.width / 2, result.height - 3))
    }

    @Test
    fun filterAppliesTheLookupAtTheBarsIntensityAndDoneReturnsIt() {
        val activity = open(FilterToolActivity::class.java, "Filter")
        val list = activity.binding.filterList
        assertEquals(25, list.adapter!!.itemCount)
        // Pure red reads the lookup table at column 63, row 0 of the first tile.
        val looked = BitmapHelper.decodeAsset(activity, "filter/filter_3.webp").getPixel(63, 0)

        tap(list, 3)
        // The filter first applies at half intensity: with a looked-up red channel of 155, for
        // example, the red channel shows 255 + (155 - 255) * 0.5 = 205.
        assertColor(blend(Color.RED, looked, 0.5f), shown(activity.binding.imageView).getPixel(10, 50))
        val bar = activity.binding.seekBar
        bar.progress = 100
        // Setting progress in code sends no touch events, so the stop-tracking callback is called
        // by hand to apply the new intensity.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        shadowOf(activity).clickMenuItem(R.id.menu_done)

        val result = returned(activity)
        // At full intensity the pixel equals the lookup colour, and the width is still 200, so
        // filtering does not resize the image.
        assertColor(looked, result.getPixel(10, 50))
        assertEquals(200, result.width)
    }

    /**
     * Interpolates each channel linearly from one colour to the other, and toInt truncates the
     * fractional part.
     */
    private fun blend(from: Int, to: Int, amount: Float) = Color.rgb(
        (Color.red(from) + (Color.red(to) - Color.red(from)) * amount).toInt(),
        (Color.green(from) + (Color.green(to) - Color.green(from)) * amount).toInt(),
        (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount).toInt()
    )

    @Test
    fun filterCompareShowsTheOriginalWhileHeldAndOriginalItemHidesIt() {
        val activity = open(FilterToolActivity::class.java, "Filter")
        val image = activity.binding.imageView
        val compare = activity.binding.compareView
        tap(activity.binding.filterList, 1)
        val filtered = shown(image).getPixel(10, 50)

        touch(compare, MotionEvent.ACTION_DOWN)
        // While compare is held the preview shows the unfiltered red, and release restores the
        // filtered pixel.
        assertEquals(Color.RED, shown(image).getPixel(10, 50))
        touch(compare, MotionEvent.ACTION_UP)
        assertEquals(filtered, shown(image).getPixel(10, 50))

        // Item 0 is the original: no intensity bar, no compare; a filter brings both back.
        tap(activity.binding.filterList, 0)
        assertEquals(Color.RED, shown(image).getPixel(10, 50))
        assertFalse(activity.binding.seekBar.isEnabled)
        assertEquals(View.GONE, compare.visibility)
        tap(activity.binding.filterList, 2)
        assertEquals(View.VISIBLE, compare.visibility)
        assertTrue(activity.binding.seekBar.isEnabled)
    }

    // Taps a row of the adjustment strip, which reads touches (AdjustmentItemListener).
    private fun openAdjustment(activity: AdjustmentToolActivity, position: Int) {
        // Past the double-tap timeout of the previous tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val row = activity.binding.recyclerView.itemAt(position)
        // The row's left and top are relative to the recycler view, so touching the recycler at
        // these points lands on the centre of the row.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        touch(activity.binding.recyclerView, MotionEvent.ACTION_DOWN, x, y)
        touch(activity.binding.recyclerView, MotionEvent.ACTION_UP, x, y)
        // The panel opens as a fragment, and its binding can be used only once it is resumed.
        waitFor { activity.sliderController.isResumed }
    }

    // Drags a slider to its left end, or its right end.
    private fun drag(view: View, right: Boolean = false) {
        // Starts at the centre and makes ten moves of a tenth of the width, ending half a width
        // beyond the edge: with a width of 400 the last x is -200 or 600, so the slider clamps at
        // its end.
        val time = SystemClock.uptimeMillis()
        val y = view.height / 2f
        var x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            x += if (right) view.width / 10f else -view.width / 10f
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // The moves are 20 ms apart, the last at 200 ms, and the up event follows at 240 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun adjustSaturationSliderDrainsTheColourAndSaveReturnsIt() {
        val activity = open(AdjustmentToolActivity::class.java, null)
        assertEquals(8, activity.binding.recyclerView.adapter!!.itemCount)

        // Row 2 is saturation: its slider's left end is saturation 0, grey.
        openAdjustment(activity, 2)
        assertEquals(View.GONE, activity.binding.recyclerView.visibility)
        val slider = activity.sliderController.binding.seekAdjust1
        drag(slider)
        // The saturation slider's left end reads -50.
        assertEquals(-50f, slider.value)
        activity.sliderController.binding.txtAdjustProgressComplete.performClick()
        // Pressing complete removes the panel, and the option list comes back only after that.
        waitFor { !activity.sliderController.isAdded }
        assertEquals(View.VISIBLE, activity.binding.recyclerView.visibility)
        shadowOf(activity).clickMenuItem(R.id.save)

        val result = returned(activity)
        val grey = result.getPixel(10, 50)
        // Equal channels mean no colour is left, and a red channel in 30..120 shows the red became
        // a mid-to-dark grey rather than black or white.
        assertEquals(Color.red(grey), Color.green(grey))
        assertEquals(Color.green(grey), Color.blue(grey))
        assertTrue(Color.red(grey) in 30..120)
    }

    @Test
    fun adjustResetPutsTheSliderBackAndCompareShowsTheOriginal() {
        val activity = open(AdjustmentToolActivity::class.java, null)
        openAdjustment(activity, 2)
        drag(activity.sliderController.binding.seekAdjust1)
        activity.sliderController.binding.txtAdjustProgressComplete.performClick()
        waitFor { !activity.sliderController.isAdded }
        // bitmapWithFilterApplied renders the current filter chain, so every check below reads the
        // live adjustments.
        val gpuImage = activity.binding.gpuImageView.gpuImage
        val grey = gpuImage.bitmapWithFilterApplied.getPixel(10, 50)

        // Held compare renders without the adjustments, release brings them back.
        touch(activity.binding.touchView, MotionEvent.ACTION_DOWN)
        assertEquals(Color.RED, gpuImage.bitmapWithFilterApplied.getPixel(10, 50))
        touch(activity.binding.touchView, MotionEvent.ACTION_UP)
        assertEquals(grey, gpuImage.bitmapWithFilterApplied.getPixel(10, 50))

        // Moving the slider again and pressing Reset goes back to the state the panel opened with.
        openAdjustment(activity, 2)
        val slider = activity.sliderController.binding.seekAdjust1
        // The panel reopens with the kept value -50, so Reset has that state to return to.
        assertEquals(-50f, slider.value)
        // Calling the listener directly changes the value without dragging.
        slider.listener!!.onValueChanged(50f)
        assertTrue(gpuImage.bitmapWithFilterApplied.getPixel(10, 50) != grey)
        activity.sliderController.binding.txtAdjustProgressReset.performClick()
        waitFor { !activity.sliderController.isAdded }
        assertEquals(grey, gpuImage.bitmapWithFilterApplied.getPixel(10, 50))
    }

    @Test
    fun hslBarsChangeTheCheckedChannelOnlyAndDoneReturnsThePreview() {
        val activity = open(HslToolActivity::class.java, null)
        // The red channel is checked when the tool opens, so the saturation drag below acts on the
        // reds.
        assertEquals(R.id.channelRed, activity.binding.radioGroupChannel.checkedRadioButtonId)

        drag(activity.binding.saturationSeekbar, right = true)
        // The HSL saturation bar's right end reads 100.
        assertEquals(100f, activity.binding.saturationSeekbar.value)
        shadowOf(activity).clickMenuItem(R.id.menu_done)

        val result = returned(activity)
        val pixels = IntArray(result.width * result.height)
        result.getPixels(pixels, 0, result.width, 0, 0, result.width, result.height)
        // The reds changed, the blues did not.
        assertEquals(0, pixels.count { it == Color.RED })
        // The blue half holds 100 x 100 = 10000 pixels, so more than 100 pure blue pixels shows
        // that the blues were left alone.
        assertTrue(pixels.count { it == Color.BLUE } > 100)
    }

    @Test
    fun everyThirdSaveGoesThroughTheInterstitialWithTheSameResult() {
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
        // The counter starts at 1: the first save raises it to 2 and returns at once, and the next
        // save, which would make it 3, resets it to 0 and goes through the interstitial path.
        prefs.edit().putInt("key_click_counter", 1).commit()
        val first = open(FilterToolActivity::class.java, "Filter")
        shadowOf(first).clickMenuItem(R.id.menu_done)
        assertEquals(2, prefs.getInt("key_click_counter", -1))
        assertEquals(Color.RED, returned(first).getPixel(10, 50))

        // The third save: no ad can be shown here, so the action runs from the ad's failure.
        val third = open(FilterToolActivity::class.java, "Filter")
        shadowOf(third).clickMenuItem(R.id.menu_done)
        assertEquals(0, prefs.getInt("key_click_counter", -1))
        assertEquals(Color.RED, returned(third).getPixel(10, 50))
    }
}
