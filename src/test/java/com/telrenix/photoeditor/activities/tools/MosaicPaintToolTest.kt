/*
 * Robolectric tests for the mosaic and paint tools, each opened on a solid blue 200x150 photo.
 * Strokes are drawn across the canvas views with stroke(), finished with the done or save menu
 * item, and the image handed back is read with returned(). Pixels on the stroke rows must take the
 * mosaic tile, the gallery image or the paint colour, while rows away from them stay blue. The tap
 * helper idles before each list click because a tap re-binds the list. Paint tests first wait
 * until the canvas has been sized to the photo.
 */
package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.galleryPick
import com.telrenix.photoeditor.idle
import com.telrenix.photoeditor.itemAt
import com.telrenix.photoeditor.openTool
import com.telrenix.photoeditor.returned
import com.telrenix.photoeditor.solid
import com.telrenix.photoeditor.stroke
import com.telrenix.photoeditor.waitFor
import imagefile.BitmapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MosaicPaintToolTest {

    // Opens the tool as the editor's openToolAt does: the image in Photify.sharedBitmap, "open" set.
    private fun <T : Activity> open(tool: Class<T>, open: String): T = openTool(tool, open, solid(200, 150, Color.BLUE))

    // A tap re-binds the list, so it is laid out again before the next one.
    private fun tap(list: RecyclerView, position: Int) {
        idle()
        list.itemAt(position).performClick()
    }

    /**
     * A horizontal drag at row y from x 20 to 180; the repeated last point holds the finger before
     * lifting.
     */
    private fun across(view: View, y: Float) = stroke(view, 20f to y, 100f to y, 180f to y, 180f to y)

    @Test
    fun mosaicBrushingPaintsTheStyleAndDoneReturnsTheImage() {
        val activity = open(MosaicToolActivity::class.java, "Mosaic")
        val mosaic = activity.binding.mosaicView
        // The mosaic view is as wide as the photo, so view coordinates equal result pixels.
        assertEquals(200, mosaic.width)
        activity.binding.seekBar.progress = 20

        across(mosaic, 80f)
        shadowOf(activity).clickMenuItem(R.id.action_done)

        // The style tile repeats from the view's corner: (112, 80) is the middle of a tile.
        val result = returned(activity)
        val tile = BitmapHelper.decodeAsset(activity, "mosaic/style_1.webp")
        assertEquals(200, result.width)
        // x 112 and y 80 taken modulo the tile's size give the tile pixel at the same offset,
        // since the tile repeats from the view's corner.
        assertEquals(tile.getPixel(112 % tile.width, 80 % tile.height), result.getPixel(112, 80))
        // Row 20 lies 60 px from the stroke at row 80, so it keeps the photo's blue.
        assertEquals(Color.BLUE, result.getPixel(112, 20))
    }

    @Test
    fun mosaicUndoTakesBackTheLastStrokeAndRedoRestoresIt() {
        val activity = open(MosaicToolActivity::class.java, "Mosaic")
        val mosaic = activity.binding.mosaicView
        activity.binding.seekBar.progress = 20
        across(mosaic, 48f)
        across(mosaic, 112f)

        activity.binding.undoButton.performClick()
        activity.binding.undoButton.performClick()
        // Two undos remove both strokes and one redo brings back the first (row 48), so only row
        // 112 stays blue.
        activity.binding.redoButton.performClick()
        shadowOf(activity).clickMenuItem(R.id.action_done)

        val result = returned(activity)
        assertTrue(result.getPixel(112, 48) != Color.BLUE)
        assertEquals(Color.BLUE, result.getPixel(112, 112))
    }

    @Test
    fun mosaicStyleZeroPicksTheMosaicFromTheGallery() {
        val activity = open(MosaicToolActivity::class.java, "Mosaic")
        val picked = galleryPick(solid(400, 300, Color.GREEN))

        tap(activity.binding.styleList, 0)
        // Style 0 starts an ACTION_PICK for a result, which is answered with a green image.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        idle()
        activity.binding.seekBar.progress = 20
        across(activity.binding.mosaicView, 75f)
        shadowOf(activity).clickMenuItem(R.id.action_done)

        // (100, 75) lies on the stroke row, so it takes the picked image's green.
        assertEquals(Color.GREEN, returned(activity).getPixel(100, 75))
    }

    // The canvas is sized to the photo once laid out: 200 x 150 fitted into the free area.
    private fun openPaint(): PaintToolActivity {
        val activity = open(PaintToolActivity::class.java, "Paint")
        val paint = activity.binding.paintView
        // The container's width is set once the photo is fitted; the paint view must match it
        // before strokes use its width.
        waitFor { activity.binding.imageContainer.layoutParams.width > 0 && paint.width == activity.binding.imageContainer.layoutParams.width }
        return activity
    }

    @Test
    fun paintDrawsInThePickedColourAndSaveReturnsTheImage() {
        val activity = openPaint()
        val paint = activity.binding.paintView
        tap(activity.binding.colorList, 3)

        stroke(paint, 10f to 60f, 100f to 60f, paint.width - 10f to 60f, paint.width - 10f to 60f)
        shadowOf(activity).clickMenuItem(R.id.save)

        val result = returned(activity)
        assertEquals(paint.width, result.width)
        // Row 60 carries the paint; row 20 lies off the stroke and stays blue.
        assertEquals(Color.parseColor("#F44336"), result.getPixel(paint.width / 2, 60))
        assertEquals(Color.BLUE, result.getPixel(paint.width / 2, 20))
    }

    @Test
    fun paintEraserClearsPaintNotThePhotoAndUndoTakesBackTheLastStroke() {
        val activity = openPaint()
        val paint = activity.binding.paintView
        val x = paint.width / 2f
        tap(activity.binding.colorList, 3)
        stroke(paint, 10f to 60f, x to 60f, paint.width - 10f to 60f, paint.width - 10f to 60f)
        // Tool 1 is the eraser; its vertical stroke at x crosses the painted row 60, then tool 0
        // paints a new stroke along row 120.
        tap(activity.binding.toolList, 1)
        stroke(paint, x to 20f, x to 60f, x to 100f, x to 100f)
        tap(activity.binding.toolList, 0)
        stroke(paint, 10f to 120f, x to 120f, paint.width - 10f to 120f, paint.width - 10f to 120f)

        // actionButton takes back the last stroke, the one along row 120.
        activity.binding.actionButton.performClick()
        shadowOf(activity).clickMenuItem(R.id.save)

        val result = returned(activity)
        // 40 px from the erased column the paint remains, while at x the eraser uncovered the blue
        // photo and did not clear it.
        assertEquals(Color.parseColor("#F44336"), result.getPixel(x.toInt() + 40, 60))
        assertEquals(Color.BLUE, result.getPixel(x.toInt(), 60))
        assertEquals(Color.BLUE, result.getPixel(x.toInt(), 120))
    }
}
