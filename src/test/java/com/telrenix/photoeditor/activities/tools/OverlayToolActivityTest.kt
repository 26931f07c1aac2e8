package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayToolActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val photo = Color.rgb(200, 100, 40)

    private fun solid(width: Int, height: Int, color: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    // As the editor's openToolAt(9): the shared bitmap and "open"="Overlay"
    private fun openOverlay(): OverlayToolActivity {
        Photify.sharedBitmap = solid(200, 100, photo)
        val intent = Intent(context, OverlayToolActivity::class.java).putExtra("open", "Overlay")
        val activity = Robolectric.buildActivity(OverlayToolActivity::class.java, intent).setup().get()
        idleUntil { activity.binding.photoImage.drawable != null }
        return activity
    }

    private fun clickItem(activity: OverlayToolActivity, position: Int) {
        activity.binding.overlayList.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shown(view: ImageView) = (view.drawable as BitmapDrawable).bitmap.getPixel(5, 5)

    private fun channels(f: (Int, Int) -> Int, a: Int, b: Int) = Color.rgb(
        f(Color.red(a), Color.red(b)), f(Color.green(a), Color.green(b)), f(Color.blue(a), Color.blue(b)))

    private fun screen(a: Int, b: Int) = channels({ x, y -> 255 - (255 - x) * (255 - y) / 255 }, a, b)
    private fun multiply(a: Int, b: Int) = channels({ x, y -> x * y / 255 }, a, b)

    private fun assertColor(expected: Int, actual: Int) {
        for (shift in intArrayOf(0, 8, 16)) {
            val e = (expected shr shift) and 0xFF
            val a = (actual shr shift) and 0xFF
            assertTrue("expected %08x, got %08x".format(expected, actual), abs(e - a) <= 3)
        }
    }

    @Test
    fun thePhotoShowsFittedIntoThePreview() {
        val activity = openOverlay()
        idleUntil { activity.binding.imageContainer.width > 0 }

        val area = activity.binding.previewArea
        val fitted = (activity.binding.photoImage.drawable as BitmapDrawable).bitmap
        // 200x100 keeps its 2:1 shape at the preview's width
        assertEquals(area.width, fitted.width)
        assertEquals(area.width / 2, fitted.height)
        assertEquals(fitted.width, activity.binding.imageContainer.width)
        assertEquals(fitted.height, activity.binding.imageContainer.height)
    }

    @Test
    fun anOverlayFromTheListIsBlendedInTheTabsModeAtTheBarsOpacityAndSaved() {
        val activity = openOverlay()
        val overlay = BitmapFactory.decodeStream(context.assets.open("blend/blend_1.webp")).getPixel(0, 0)

        clickItem(activity, 1)
        assertColor(screen(photo, overlay), shown(activity.binding.overlayImage))

        activity.binding.tabBlend.getTabAt(1)!!.select()
        assertColor(multiply(photo, overlay), shown(activity.binding.overlayImage))

        // Half opacity: half the blend over the plain photo
        activity.binding.opacitySeekBar.progress = 128
        shadowOf(activity).clickMenuItem(R.id.save)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("done", shadowOf(activity).resultIntent.getStringExtra("done"))
        val saved = Photify.sharedBitmap!!
        assertEquals(activity.binding.imageContainer.width, saved.width)
        val half = channels({ x, y -> (y * 128 + x * 127) / 255 }, photo, multiply(photo, overlay))
        assertColor(half, saved.getPixel(saved.width / 2, saved.height / 2))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theGalleryEntryBlendsThePickedImage() {
        val activity = openOverlay()
        val file = File(context.cacheDir, "picked.png")
        file.outputStream().use { solid(10, 10, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, it) }

        clickItem(activity, 0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()

        assertColor(screen(photo, Color.BLUE), shown(activity.binding.overlayImage))
    }
}
