/*
 * Robolectric tests drive the frame, profile and pix tools from a solid-colour photo to a saved
 * result. Each test opens its tool through openTool, which fills the shared bitmap and sets the
 * "open" extra, then lets the looper idle. It picks items from the tool's lists, may replace the
 * photo with a gallery pick, and presses done or save. The first result is read with
 * assertReturned; later saves in the same test read Photify.sharedBitmap directly. The two
 * landscape tests check how the containers are sized around the fitted photo.
 */
package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.assertReturned
import com.telrenix.photoeditor.clickItem
import com.telrenix.photoeditor.galleryPick
import com.telrenix.photoeditor.idle
import com.telrenix.photoeditor.openTool
import com.telrenix.photoeditor.pickFromGallery
import com.telrenix.photoeditor.solid
import com.telrenix.photoeditor.stroke
import com.telrenix.photoeditor.toastText
import com.telrenix.photoeditor.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameProfilePixToolTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // As the editor's openToolAt(13, 14, 15): the shared bitmap and the "open" extra
    private fun <T : Activity> open(type: Class<T>, mode: String, photo: Bitmap): T =
        openTool(type, mode, photo).also { idle() }

    /**
     * The colour at (0, 0) of an asset, compared with pixel (1, 1) of a result to show that the
     * frame or style is drawn over the corner.
     */
    private fun asset(path: String) = BitmapFactory.decodeStream(context.assets.open(path)).getPixel(0, 0)

    @Test
    fun frameStyleAndColourBarOverThePickedPhotoAreReturnedOnDone() {
        val activity = open(FrameToolActivity::class.java, "Frame", solid(300, 300, Color.GREEN))
        clickItem(activity.binding.styleList, 3)
        // The gallery pick replaces the green photo, so the centre of the result becomes blue.
        pickFromGallery(activity, activity.binding.styleList, galleryPick(solid(40, 40, Color.BLUE)))
        shadowOf(activity).clickMenuItem(R.id.menu_done)

        var saved = assertReturned(activity)
        assertEquals(asset("frame/style_3.webp"), saved.getPixel(1, 1))
        assertEquals(Color.BLUE, saved.getPixel(saved.width / 2, saved.height / 2))

        // The colour bar turns the frame's hue
        activity.binding.seekBar.progress = 160
        shadowOf(activity).clickMenuItem(R.id.menu_done)
        saved = Photify.sharedBitmap!!
        assertNotEquals(asset("frame/style_3.webp"), saved.getPixel(1, 1))
        assertEquals(255, Color.alpha(saved.getPixel(1, 1)))
    }

    @Test
    fun frameGalleryErrorsAreToasted() {
        val activity = open(FrameToolActivity::class.java, "Frame", solid(300, 300, Color.GREEN))
        // An empty result intent leads to the upload error; a file URI that does not exist leads
        // to the not-found message.
        pickFromGallery(activity, activity.binding.styleList, Intent())
        assertEquals(activity.getString(R.string.error_upload_image), toastText())
        pickFromGallery(activity, activity.binding.styleList,
            Intent().setData(Uri.fromFile(File(context.cacheDir, "missing.png"))))
        assertEquals(activity.getString(R.string.not_found_file), toastText())
    }

    @Test
    @Config(qualifiers = "land")
    fun aLandscapeFrameContainerTakesTheFittedPhotosHeight() {
        val activity = open(FrameToolActivity::class.java, "Frame", solid(300, 300, Color.GREEN))
        val container = activity.binding.imageContainer
        // The frame container starts at the container's width and is resized once the photo is
        // fitted, so the test waits for that.
        waitFor(timeoutMs = 3_000) { activity.binding.frameContainer.width != container.width }

        // A square photo fitted into the container is as high as the container
        assertEquals(container.height, activity.binding.frameContainer.width)
    }

    @Test
    fun profilePhotoDraggedUnderAdjustedFrameIsReturnedOnSave() {
        val activity = open(ProfileToolActivity::class.java, "Profile", solid(200, 200, Color.GREEN))
        waitFor(timeoutMs = 3_000) { activity.binding.editImage.drawable != null }

        val image = activity.binding.editImage
        // A 30 px drag to the right moves the photo view by exactly 30 px.
        stroke(image, 50f to 50f, 80f to 50f, 80f to 50f)
        assertEquals(30f, image.translationX)

        clickItem(activity.binding.frameList, 2)
        shadowOf(activity).clickMenuItem(R.id.save)
        var saved = assertReturned(activity)
        assertEquals(asset("profile/frame_2.webp"), saved.getPixel(1, 1))
        assertEquals(Color.GREEN, saved.getPixel(saved.width / 2, saved.height / 2))

        // The adjust bar turns the frame's hue; a gallery image replaces the photo
        activity.binding.frameSeekBar.progress = 40
        pickFromGallery(activity, activity.binding.frameList, galleryPick(solid(40, 40, Color.BLUE)))
        shadowOf(activity).clickMenuItem(R.id.save)
        saved = Photify.sharedBitmap!!
        assertNotEquals(asset("profile/frame_2.webp"), saved.getPixel(1, 1))
        // The sample lies 30 px right of centre, matching the earlier drag.
        assertEquals(Color.BLUE, saved.getPixel(saved.width / 2 + 30, saved.height / 2))
    }

    @Test
    fun pixStyleTintedFromTheColourListIsReturnedOnSave() {
        val activity = open(PixToolActivity::class.java, "Pix", solid(200, 200, Color.GREEN))
        clickItem(activity.binding.styleList, 2)
        // Position 3 of the colour list is the fourth brush colour, #F44336.
        clickItem(activity.binding.colorList, 3)
        shadowOf(activity).clickMenuItem(R.id.save)

        var saved = assertReturned(activity)
        // style_2 is a band over the lower third, tinted with the fourth brush colour
        assertEquals(Color.parseColor("#F44336"), saved.getPixel(saved.width / 2, saved.height - 2))
        assertEquals(Color.GREEN, saved.getPixel(saved.width / 2, 2))

        pickFromGallery(activity, activity.binding.styleList, galleryPick(solid(40, 40, Color.BLUE)))
        shadowOf(activity).clickMenuItem(R.id.save)
        saved = Photify.sharedBitmap!!
        // The gallery image replaces the photo, so the top row shows blue.
        assertEquals(Color.BLUE, saved.getPixel(saved.width / 2, 2))
    }

    @Test
    @Config(qualifiers = "land")
    fun aLandscapePixPreviewTakesThePhotosShape() {
        val activity = open(PixToolActivity::class.java, "Pix", solid(300, 200, Color.GREEN))
        val preview = activity.binding.imagePreview
        // The preview starts at the area's width and narrows once the photo is fitted.
        waitFor(timeoutMs = 3_000) { preview.width != activity.binding.previewArea.width }

        // A 3:2 photo fitted into the preview area keeps its 3:2 shape
        assertEquals(preview.height * 3f, preview.width * 2f, 3f)
    }
}
