/*
 * Robolectric tests, run with native graphics so pixel colours can be read, drive the background,
 * neon and motion cutout tools from start to result. Each test puts a synthetic 200x100 photo into
 * the shared bitmap through openTool. It then polls the main looper with waitFor until the tool's
 * images exist, works the tool through its bindings and menu items, and reads the bitmap handed
 * back through returned(). For the erase hand-off, a test first plants a cut-out in the tool's
 * static field and then calls eraseHandOff. That helper checks the intent sent to
 * EraseToolActivity and answers it with RESULT_OK, so the tool picks up the planted bitmap on
 * return.
 */
package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.dispatch.MultiRoleDelegate
import app.tabs.ImageTools
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.openTool
import com.telrenix.photoeditor.returned
import com.telrenix.photoeditor.scrollAndClick
import com.telrenix.photoeditor.stroke
import com.telrenix.photoeditor.toastText
import com.telrenix.photoeditor.waitFor
import imagefile.BitmapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutToolsTest {

    // A white photo with a red "person" in its left half
    private fun photo(person: Int = Color.RED): Bitmap {
        // The person fills x 40..80 and y 20..80, so its centre (60, 50) is width * 3/10 and
        // height / 2, which is where the tests probe at any scale.
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // The clip limits the second drawColor to the person's rectangle; the canvas is
            // dropped afterwards, so no save or restore is needed.
            clipRect(40, 20, 80, 80)
            drawColor(person)
        }
        return bitmap
    }

    // What the erase screen hands back: the photo's person on transparency, at the given size
    private fun cutOut(person: Int, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(photo(person), width, height, false).apply {
            setHasAlpha(true)
            for (x in 0 until width) for (y in 0 until height) if (getPixel(x, y) == Color.WHITE) setPixel(x, y, 0)
        }

    // Opened as the editor's openToolAt does: the image in Photify.sharedBitmap, "open" set.
    private fun <T : Activity> open(tool: Class<T>, open: String?): T = openTool(tool, open, photo())

    // Polls move the main looper's clock on 20 ms a round.
    private val tick = Duration.ofMillis(20)

    /**
     * Null when the view has no drawable or it is not a BitmapDrawable, which lets waitFor
     * conditions simply compare against null.
     */
    private fun shown(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap

    // The erase hand-off: the tool's picture goes to the erase screen, the cut-out comes back.
    private fun eraseHandOff(activity: Activity, sent: Bitmap?, open: String) {
        // nextStartedActivity removes the intent from the queue, so each hand-off is checked once.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EraseToolActivity::class.java.name, started.component!!.className)
        assertEquals(open, started.getStringExtra("open"))
        // assertSame checks identity: the tool must put its own bitmap object into the static
        // field.
        assertSame(sent, EraseToolActivity.sourceBitmap)
        // The result carries no data intent; the cut-out comes back only through the static field
        // the caller set beforehand.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
    }

    /**
     * A margin of 15 per channel lets near-white blended pixels pass, where an exact Color.WHITE
     * check would fail.
     */
    private fun isWhite(color: Int) = Color.red(color) > 240 && Color.green(color) > 240 && Color.blue(color) > 240

    @Test
    fun backgroundPutsThePersonOverTheChosenBackdropAndContinueReturnsIt() {
        val activity = open(BackgroundToolActivity::class.java, "Background")
        // The photo's corner is opaque white, so a transparent (1, 1) shows that the cut-out has
        // replaced it in the foreground.
        waitFor(tick) { shown(activity.binding.imgForeground)?.let { Color.alpha(it.getPixel(1, 1)) } == 0 }
        // Opened, the cut-out person lies over the first backdrop, and Continue returns both.
        val first = BitmapHelper.decodeAsset(activity, "background/bg_1.webp")
        // sameAs compares size and every pixel, so the loop ends only once the first backdrop
        // asset is actually shown.
        waitFor(tick) { shown(activity.binding.imgBackground)?.sameAs(first) == true }
        assertSame(BackgroundToolActivity.sharedBitmap, shown(activity.binding.imgForeground))
        assertEquals(android.view.View.GONE, activity.binding.loadingView.visibility)
        shadowOf(activity).clickMenuItem(R.id.action_continue)
        var result = returned(activity, tick)
        // Near the corner the person is transparent, so the backdrop's colour shows through in the
        // returned composite.
        assertEquals(first.getPixel(0, 0), result.getPixel(2, 2))
        assertEquals(Color.RED, result.getPixel(result.width * 3 / 10, result.height / 2))

        // Item 3 of list g selects the backdrop that is checked against bg_3 below.
        scrollAndClick(activity.binding.g, 3)
        shadowOf(activity).clickMenuItem(R.id.action_continue)

        result = returned(activity, tick)
        val backdrop = BitmapHelper.decodeAsset(activity, "background/bg_3.webp").getPixel(0, 0)
        assertEquals(backdrop, result.getPixel(2, 2))
        assertEquals(Color.RED, result.getPixel(result.width * 3 / 10, result.height / 2))
    }

    @Test
    fun backgroundTabsAndBackdropListFollowEachOther() {
        val activity = open(BackgroundToolActivity::class.java, "Background")
        val tabs = activity.binding.h
        val list = activity.binding.g
        val manager = list.layoutManager as LinearLayoutManager
        // The tab strip h has 13 tabs.
        assertEquals(13, tabs.tabCount)

        tabs.getTabAt(4)!!.select()
        // Idling 100 ms of looper time lets the scroll that the tab selection starts finish before
        // the first visible item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(22, manager.findFirstVisibleItemPosition())

        // Dragged back a little from the end of the list: the last tab lights up
        manager.scrollToPositionWithOffset(122, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val y = list.height / 2f
        // Moving the finger from x 100 to 140 drags the list back by about 40 px; the repeated
        // last point holds the finger still before the stroke ends.
        stroke(list, 100f to y, 130f to y, 140f to y, 140f to y)
        assertTrue(tabs.getTabAt(12)!!.view.isSelected)
        assertTrue(!tabs.getTabAt(4)!!.view.isSelected)
    }

    @Test
    fun neonWrapsTheStyleAroundTheCutOutAndDoneReturnsIt() {
        val activity = open(NeonToolActivity::class.java, "Neon")
        waitFor(tick) { shown(activity.binding.imageOverlay) != null }
        // Style 3 of the neon list is the one whose asset neon_3_b.png supplies the ring colour
        // checked below.
        scrollAndClick(activity.binding.recyclerNeon, 3)

        // Erase hand-off: the cut-out that comes back (a green person) replaces the overlay
        activity.binding.buttonBack.performClick()
        val sent = activity.currentBitmap!!
        // The cut-out is made at the size of the bitmap sent out, and is planted before the result
        // arrives so the tool finds it on return.
        NeonToolActivity.cachedBitmap = cutOut(Color.GREEN, sent.width, sent.height)
        eraseHandOff(activity, sent, "Neon")
        shadowOf(activity).clickMenuItem(R.id.menu_done)

        val result = returned(activity, tick)
        // (60, 30) of a 200x100 result lies inside the person (y 20..80), so the green cut-out
        // must be there.
        assertEquals(Color.GREEN, result.getPixel(result.width * 3 / 10, result.height * 3 / 10))
        val ring = BitmapHelper.decodeAsset(activity, "neon/neon_3_b.png").getPixel(60, 12)
        var ringPixels = 0
        // The count uses exact colour matches; more than 50 of them shows the style was drawn
        // around the cut-out and not just one stray pixel.
        for (x in 0 until result.width) for (y in 0 until result.height) if (result.getPixel(x, y) == ring) ringPixels++
        assertTrue(ringPixels > 50)
    }

    @Test
    fun neonLeftKeepsNoViewAndWithoutAPictureCloses() {
        Photify.sharedBitmap = photo()
        Robolectric.buildActivity(NeonToolActivity::class.java).setup().destroy()
        // After destroy, the static foregroundView must be null so no view outlives its activity.
        assertEquals(null, NeonToolActivity.foregroundView)

        Photify.sharedBitmap = null
        // With no shared bitmap, the tool finishes itself during setup.
        assertTrue(Robolectric.buildActivity(NeonToolActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun motionDrawsTheTrailBehindThePersonAndDoneReturnsIt() {
        val activity = open(MotionToolActivity::class.java, null)
        // Waits until the trail is built as a separate bitmap from the input and a result is on
        // screen.
        waitFor(tick) { activity.trailBitmap != null && activity.trailBitmap !== activity.inputBitmap && shown(activity.binding.resultImageView) != null }
        val drawn = shown(activity.binding.resultImageView)!!
        // One trail step is 90 dp, turned into pixels with the system density.
        val step = (90 * android.content.res.Resources.getSystem().displayMetrics.density).toInt()
        val personX = drawn.width * 3 / 10
        val y = drawn.height / 2
        assertEquals(Color.RED, drawn.getPixel(personX, y))
        // The first trail copy (opacity 200 of 255) lies one step along the angle (0°: to the right)
        val trail = drawn.getPixel(personX + step, y)
        // Red at alpha 200 over white leaves green at about 255 * 55 / 255 = 55, inside 20..120,
        // while red stays near 255.
        assertTrue(Color.red(trail) > 240 && Color.green(trail) in 20..120)

        // Erase hand-off: the cut-out that comes back becomes the trail source
        activity.binding.actionButton.performClick()
        MotionToolActivity.sharedBitmap = cutOut(Color.BLUE, drawn.width, drawn.height)
        // The tool sends its inputBitmap to the erase screen; the blue cut-out planted above
        // replaces it as the trail source.
        eraseHandOff(activity, activity.inputBitmap, "Motion")
        activity.binding.opacitySeekBar.progress = 100
        shadowOf(activity).clickMenuItem(R.id.action_done)

        val result = returned(activity, tick)
        assertEquals(Color.BLUE, result.getPixel(personX, y))
        // With the opacity bar at 100, the copy one step along must be exactly blue, so the trail
        // is drawn fully opaque.
        assertEquals(Color.BLUE, result.getPixel(personX + step, y))
        // x = width / 10 lies left of the person; a 0° trail runs only to the right, so this spot
        // stays white.
        assertTrue(isWhite(result.getPixel(drawn.width / 10, y)))
    }

    @Test
    fun aFailedSegmentationShowsTheSelectprocessMessage() {
        val activity = open(NeonToolActivity::class.java, "Neon")
        waitFor(tick) { shown(activity.binding.imageOverlay) != null }
        // A recycled bitmap is passed in so that segmentation fails.
        val recycled = photo().also { it.recycle() }

        ImageTools.segmentImage(activity, recycled, MultiRoleDelegate(activity, 13))

        waitFor(tick) { ShadowToast.getLatestToast() != null }
        // The toast's text is read from the R.id.toast_text view inside its layout.
        assertEquals(activity.getString(R.string.selectprocess), toastText(R.id.toast_text))
    }
}
