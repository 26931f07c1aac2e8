/*
 * Robolectric tests, with native graphics, of the overlay tool opened on a solid 200x100 photo of
 * one colour. Each test waits until the preview has a drawable, then uses the overlay list, the
 * blend tabs, the opacity bar or the save menu. It compares the sampled pixels with colours
 * computed here from the same per-channel screen and multiply formulas. The save test also checks
 * that the returned bitmap has the image container's width and, at its centre, the photo mixed
 * with the blend at the bar's opacity.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.assertColor
import com.telrenix.photoeditor.assertReturned
import com.telrenix.photoeditor.clickItem
import com.telrenix.photoeditor.galleryPick
import com.telrenix.photoeditor.openTool
import com.telrenix.photoeditor.pickFromGallery
import com.telrenix.photoeditor.shown
import com.telrenix.photoeditor.solid
import com.telrenix.photoeditor.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayToolActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The photo colour every expected value starts from: red 200, green 100, blue 40.
     */
    private val photo = Color.rgb(200, 100, 40)

    // As the editor's openToolAt(9): the shared bitmap and "open"="Overlay"
    private fun openOverlay(): OverlayToolActivity {
        val activity = openTool(OverlayToolActivity::class.java, "Overlay", solid(200, 100, photo))
        // Tests that read the preview need the photo drawable in place, so this polls for up to 3
        // s before handing the activity back.
        waitFor(timeoutMs = 3_000) { activity.binding.photoImage.drawable != null }
        return activity
    }

    /**
     * Applies f to the red, green and blue pairs of a and b and rebuilds an opaque colour, so any
     * alpha in a or b is ignored.
     */
    private fun channels(f: (Int, Int) -> Int, a: Int, b: Int) = Color.rgb(
        f(Color.red(a), Color.red(b)), f(Color.green(a), Color.green(b)), f(Color.blue(a), Color.blue(b)))

    /**
     * Integer screen per channel: photo red 200 with overlay red 100 gives 255 - 55*155/255 = 255
     * - 33 = 222.
     */
    private fun screen(a: Int, b: Int) = channels({ x, y -> 255 - (255 - x) * (255 - y) / 255 }, a, b)
    /**
     * Integer multiply per channel: 200 with 100 gives 20000/255 = 78, and a channel of 255 leaves
     * the other unchanged.
     */
    private fun multiply(a: Int, b: Int) = channels({ x, y -> x * y / 255 }, a, b)

    @Test
    fun thePhotoShowsFittedIntoThePreview() {
        val activity = openOverlay()
        // The container's size is known only after layout, and the assertions below compare
        // against it.
        waitFor(timeoutMs = 3_000) { activity.binding.imageContainer.width > 0 }

        val area = activity.binding.previewArea
        val fitted = shown(activity.binding.photoImage)
        // 200x100 keeps its 2:1 shape at the preview's width
        assertEquals(area.width, fitted.width)
        // A 200x100 photo fitted to the full preview width W is W/2 tall, and the container must
        // match the fitted image exactly.
        assertEquals(area.width / 2, fitted.height)
        assertEquals(fitted.width, activity.binding.imageContainer.width)
        assertEquals(fitted.height, activity.binding.imageContainer.height)
    }

    @Test
    fun anOverlayFromTheListIsBlendedInTheTabsModeAtTheBarsOpacityAndSaved() {
        val activity = openOverlay()
        // Only the asset's top-left pixel is taken as the overlay colour, and it is then compared
        // at (5,5) of the shown overlay.
        val overlay = BitmapFactory.decodeStream(context.assets.open("blend/blend_1.webp")).getPixel(0, 0)

        clickItem(activity.binding.overlayList, 1)
        // With no tab touched, the overlay is expected to be screened onto the photo.
        assertColor(screen(photo, overlay), shown(activity.binding.overlayImage).getPixel(5, 5))

        // Tab 1 switches the same overlay to multiply.
        activity.binding.tabBlend.getTabAt(1)!!.select()
        assertColor(multiply(photo, overlay), shown(activity.binding.overlayImage).getPixel(5, 5))

        // Half opacity: half the blend over the plain photo
        activity.binding.opacitySeekBar.progress = 128
        shadowOf(activity).clickMenuItem(R.id.save)

        val saved = assertReturned(activity)
        assertEquals(activity.binding.imageContainer.width, saved.width)
        // Weights of 128/255 for the blend and 127/255 for the photo; for a red of 200 blended to
        // 78 this gives (78*128 + 200*127)/255 = 138.
        val half = channels({ x, y -> (y * 128 + x * 127) / 255 }, photo, multiply(photo, overlay))
        assertColor(half, saved.getPixel(saved.width / 2, saved.height / 2))
    }

    @Test
    fun theGalleryEntryBlendsThePickedImage() {
        val activity = openOverlay()
        pickFromGallery(activity, activity.binding.overlayList, galleryPick(solid(10, 10, Color.BLUE)))
        // Screen with pure blue keeps red 200 and green 100 and lifts blue to 255.
        assertColor(screen(photo, Color.BLUE), shown(activity.binding.overlayImage).getPixel(5, 5))
    }
}
