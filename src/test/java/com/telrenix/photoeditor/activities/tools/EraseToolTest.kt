/*
 * Robolectric tests for EraseToolActivity, opened either from home with an image file path or from
 * the editor with the static sourceBitmap. The helpers at and pixel map fractions of the photo
 * through the view's 42 dp padding, its fit scale and its image matrix. This makes strokes and
 * pixel reads land on the same photo spot at any screen size. The tests cover the brush with
 * offset, automatic colour erase with a threshold, undo and redo, lasso, restore, moving and
 * background tiles. They also check both ways the result leaves: from home, a PNG file handed to
 * the share screen; from the editor, Photify.sharedBitmap with RESULT_OK.
 */
package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.ShareImageActivity
import com.telrenix.photoeditor.editor.EraseView
import com.telrenix.photoeditor.saveTo
import com.telrenix.photoeditor.scrollAndClick
import com.telrenix.photoeditor.shown
import com.telrenix.photoeditor.stroke
import com.telrenix.photoeditor.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EraseToolTest {

    /**
     * Each channel is 0xE0, 31 below white, so the strip is erased together with the white only
     * when the threshold reaches that far.
     */
    private val grey = 0xFFE0E0E0.toInt()
    // Polls move the main looper's clock on 20 ms a round.
    private val tick = Duration.ofMillis(20)

    // A white photo with a red "person" and a light grey strip on the right
    private fun photo(): Bitmap {
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // save and restore drop the person's clip; without them the strip's clip would
            // intersect it, leaving nothing to draw.
            save()
            clipRect(40, 20, 80, 80)
            drawColor(Color.RED)
            restore()
            clipRect(170, 0, 200, 100)
            drawColor(grey)
        }
        return bitmap
    }

    private fun start(intent: Intent): EraseToolActivity {
        val activity = Robolectric.buildActivity(EraseToolActivity::class.java, intent).setup().get()
        // The coordinate helpers need a laid-out erase view and both children in the container, so
        // every test waits for these first.
        waitFor(tick) { activity.binding.imageContainer.childCount == 2 && activity.eraseView.width > 0 }
        return activity
    }

    // Opened as the editor's CUTOUT tool does: the image in the static field, "open"="Cutout"
    private fun fromEditor(): EraseToolActivity {
        EraseToolActivity.sourceBitmap = photo()
        return start(Intent(ApplicationProvider.getApplicationContext(), EraseToolActivity::class.java).putExtra("open", "Cutout"))
    }

    // A point given as fractions of the photo, where the erase view shows it (padded by 42 dp, fitted)
    private fun at(view: EraseView, fx: Float, fy: Float): Pair<Float, Float> {
        val pad = (42 * view.resources.displayMetrics.density).toInt()
        // Example: at density 1 the pad is 42 px, so a 200-wide photo becomes 284 wide; if the
        // final bitmap is 568 wide, scale is 2.
        val scale = view.getFinalBitmap()!!.width.toFloat() / (EraseToolActivity.imageWidth + 2 * pad)
        // Continuing the example, fx = 0.5 gives (100 + 42) * 2 = 284 in bitmap space, which the
        // image matrix then maps to view coordinates.
        val point = floatArrayOf((EraseToolActivity.imageWidth * fx + pad) * scale, (EraseToolActivity.imageHeight * fy + pad) * scale)
        view.imageMatrix.mapPoints(point)
        return point[0] to point[1]
    }

    // The same point on the bitmap the view draws on
    private fun pixel(view: EraseView, fx: Float, fy: Float): Int {
        val (x, y) = at(view, fx, fy)
        val point = floatArrayOf(x, y)
        // The inverted image matrix turns the screen point from at() back into bitmap coordinates,
        // so reads hit the spot a stroke touched.
        android.graphics.Matrix().also { view.imageMatrix.invert(it) }.mapPoints(point)
        return view.getFinalBitmap()!!.getPixel(point[0].toInt(), point[1].toInt())
    }

    @Test
    fun fromHomeThePaddedPictureIsErasedByTheBrushAndSharedAsPng() {
        val file = photo().saveTo(File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "picked.png"))
        val activity = start(Intent(ApplicationProvider.getApplicationContext(), EraseToolActivity::class.java)
            .putExtra("image_path", file.absolutePath).putExtra("open", "Home"))
        val view = activity.eraseView
        val shownImage = view.getFinalBitmap()!!
        // Fitting fills the view in at least one dimension.
        assertTrue(shownImage.width == activity.viewWidth || shownImage.height == activity.viewHeight)
        // (1, 1) lies in the transparent padding around the photo.
        assertEquals(Color.TRANSPARENT, shownImage.getPixel(1, 1))
        val tiles = shown(activity.binding.backgroundImage)
        // Comparing sets makes the check independent of which tile colour falls at which sample
        // point.
        assertEquals(setOf(Color.WHITE, 0xFFCCCCCC.toInt()), setOf(tiles.getPixel(2, 2), tiles.getPixel(10, 2)))

        // The brush point sits 20 px above the finger
        activity.binding.eraseOffsetSeekBar.progress = 170
        activity.binding.brushSizeSeekBar.progress = 4
        val (left, row) = at(view, 0f, 0.5f)
        val (right, _) = at(view, 1f, 0.5f)
        // The finger moves 20 px below the middle row so that the offset brush sweeps that row
        // across the whole photo.
        stroke(view, left to row + 20, (left + right) / 2 to row + 20, right to row + 20, right to row + 20)
        shadowOf(activity).clickMenuItem(R.id.OK2)

        // Saving and starting the share screen happen later, so the test polls for the started
        // intent.
        waitFor(tick) { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, started.component!!.className)
        val saved = BitmapFactory.decodeFile(started.getStringExtra("path"))
        // The saved file is photo-sized: the padding does not survive saving.
        assertEquals(EraseToolActivity.imageWidth, saved.width)
        // The middle row was erased, so its centre is transparent; (60, 25) in the person and
        // (150, 25) in the white are untouched.
        assertEquals(Color.TRANSPARENT, saved.getPixel(saved.width / 2, saved.height / 2))
        assertEquals(Color.RED, saved.getPixel(saved.width * 3 / 10, saved.height / 4))
        assertEquals(Color.WHITE, saved.getPixel(saved.width * 3 / 4, saved.height / 4))
    }

    @Test
    fun autoErasesTheTappedColourWithinTheThresholdUndoRedoAndOkReturnTheCutOut() {
        val activity = fromEditor()
        val view = activity.eraseView
        // Tool 1 is the automatic erase; it shows the threshold bar and hides the brush size.
        scrollAndClick(activity.binding.toolList, 1)
        assertEquals(View.VISIBLE, activity.binding.thresholdLayout.visibility)
        assertEquals(View.GONE, activity.binding.brushSizeLayout.visibility)
        // Threshold 50: the light grey strip goes with the white
        val bar = activity.binding.thresholdSeekBar
        bar.progress = 40
        // Setting progress does not deliver the stop-tracking callback, so it is called by hand
        // for the tool to take the new threshold.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)

        val white = at(view, 0.6f, 0.5f)
        // A stroke of one repeated point acts as a tap.
        stroke(view, white, white)
        // The colour erase runs while the view reports busy, so reads wait until it is done.
        waitFor(tick) { !view.busy && pixel(view, 0.6f, 0.5f) == Color.TRANSPARENT }
        // 0.95 of the width is x 190, inside the grey strip (170..200), which this threshold
        // removes along with the white.
        assertEquals(Color.TRANSPARENT, pixel(view, 0.95f, 0.5f))
        assertEquals(Color.RED, pixel(view, 0.3f, 0.5f))

        activity.binding.undoButton.performClick()
        // Undo restores the white at once, with no wait needed.
        assertEquals(Color.WHITE, pixel(view, 0.6f, 0.5f))
        activity.binding.redoButton.performClick()
        assertEquals(Color.TRANSPARENT, pixel(view, 0.6f, 0.5f))

        shadowOf(activity).clickMenuItem(R.id.OK2)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = Photify.sharedBitmap!!
        // The result handed to the editor has the photo's size without padding, so (120, 50) is
        // white area, (190, 50) strip and (60, 50) person.
        assertEquals(200, result.width)
        assertEquals(Color.TRANSPARENT, result.getPixel(120, 50))
        assertEquals(Color.TRANSPARENT, result.getPixel(190, 50))
        assertEquals(Color.RED, result.getPixel(60, 50))
    }

    @Test
    fun lassoCutsOutsideRestoreBringsBackZoomMovesAndBackgroundSwapsTiles() {
        val activity = fromEditor()
        val view = activity.eraseView

        scrollAndClick(activity.binding.toolList, 2)
        assertEquals(View.VISIBLE, activity.binding.offsetLayout.visibility)
        // The lasso encloses x 30..90 and y 10..90 of the photo, around the person (40..80,
        // 20..80); the repeated last point ends the path.
        stroke(view, at(view, 0.15f, 0.1f), at(view, 0.45f, 0.1f), at(view, 0.45f, 0.9f), at(view, 0.15f, 0.9f), at(view, 0.15f, 0.9f))
        // optionButton applies the cut, clearing everything outside the lasso; x 34 lies inside it
        // but outside the person, so it stays white.
        activity.binding.optionButton.performClick()
        assertEquals(Color.TRANSPARENT, pixel(view, 0.7f, 0.5f))
        assertEquals(Color.RED, pixel(view, 0.3f, 0.5f))
        assertEquals(Color.WHITE, pixel(view, 0.17f, 0.5f))

        // Tool 3 restores erased pixels along its stroke, bringing back the white at 0.7 of the
        // width.
        scrollAndClick(activity.binding.toolList, 3)
        assertEquals(View.VISIBLE, activity.binding.brushSizeLayout.visibility)
        stroke(view, at(view, 0.6f, 0.5f), at(view, 0.8f, 0.5f), at(view, 0.8f, 0.5f))
        assertEquals(Color.WHITE, pixel(view, 0.7f, 0.5f))

        scrollAndClick(activity.binding.toolList, 4)
        val container = activity.binding.imageContainer
        stroke(container, 100f to 100f, 130f to 110f, 160f to 120f, 160f to 120f)
        // A 60 px drag in x moves the container by 60 px.
        assertEquals(60f, container.translationX, 0.5f)
        // Moving changes only the container's translation, not the bitmap.
        assertEquals(Color.WHITE, pixel(view, 0.7f, 0.5f))

        // Tool 5 swaps the checkerboard for the bg1 tile.
        scrollAndClick(activity.binding.toolList, 5)
        val tile = BitmapFactory.decodeResource(activity.resources, R.drawable.bg1)
        assertEquals(tile.getPixel(0, 0), shown(activity.binding.backgroundImage).getPixel(0, 0))
    }
}
