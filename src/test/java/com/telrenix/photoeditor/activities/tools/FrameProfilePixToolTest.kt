package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameProfilePixToolTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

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

    // As the editor's openToolAt(13, 14, 15): the shared bitmap and the "open" extra
    private fun <T : Activity> open(type: Class<T>, mode: String, photo: Bitmap): T {
        Photify.sharedBitmap = photo
        val intent = Intent(context, type).putExtra("open", mode)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun click(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun asset(path: String) = BitmapFactory.decodeStream(context.assets.open(path)).getPixel(0, 0)

    // List item 0 opens the gallery; the picked image comes back as the result
    private fun pickFromGallery(activity: Activity, list: RecyclerView, data: Intent) {
        click(list, 0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun imageFile(color: Int): Intent {
        val file = File(context.cacheDir, "picked.png")
        file.outputStream().use { solid(40, 40, color).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Intent().setData(Uri.fromFile(file))
    }

    private fun savedResult(activity: Activity): Bitmap {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("done", shadowOf(activity).resultIntent.getStringExtra("done"))
        return Photify.sharedBitmap!!
    }

    @Test
    fun frameStyleAndColourBarOverThePickedPhotoAreReturnedOnDone() {
        val activity = open(FrameToolActivity::class.java, "Frame", solid(300, 300, Color.GREEN))
        click(activity.binding.styleList, 3)
        pickFromGallery(activity, activity.binding.styleList, imageFile(Color.BLUE))
        shadowOf(activity).clickMenuItem(R.id.menu_done)

        var saved = savedResult(activity)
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
        fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text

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
        idleUntil { activity.binding.frameContainer.width != container.width }

        // A square photo fitted into the container is as high as the container
        assertEquals(container.height, activity.binding.frameContainer.width)
    }

    @Test
    fun profilePhotoDraggedUnderAdjustedFrameIsReturnedOnSave() {
        val activity = open(ProfileToolActivity::class.java, "Profile", solid(200, 200, Color.GREEN))
        idleUntil { activity.binding.editImage.drawable != null }

        val image = activity.binding.editImage
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 80f,
                MotionEvent.ACTION_UP to 80f)) {
            image.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 50f, 0))
        }
        assertEquals(30f, image.translationX)

        click(activity.binding.frameList, 2)
        shadowOf(activity).clickMenuItem(R.id.save)
        var saved = savedResult(activity)
        assertEquals(asset("profile/frame_2.webp"), saved.getPixel(1, 1))
        assertEquals(Color.GREEN, saved.getPixel(saved.width / 2, saved.height / 2))

        // The adjust bar turns the frame's hue; a gallery image replaces the photo
        activity.binding.frameSeekBar.progress = 40
        pickFromGallery(activity, activity.binding.frameList, imageFile(Color.BLUE))
        shadowOf(activity).clickMenuItem(R.id.save)
        saved = Photify.sharedBitmap!!
        assertNotEquals(asset("profile/frame_2.webp"), saved.getPixel(1, 1))
        assertEquals(Color.BLUE, saved.getPixel(saved.width / 2 + 30, saved.height / 2))
    }

    @Test
    fun pixStyleTintedFromTheColourListIsReturnedOnSave() {
        val activity = open(PixToolActivity::class.java, "Pix", solid(200, 200, Color.GREEN))
        click(activity.binding.styleList, 2)
        click(activity.binding.colorList, 3)
        shadowOf(activity).clickMenuItem(R.id.save)

        var saved = savedResult(activity)
        // style_2 is a band over the lower third, tinted with the fourth brush colour
        assertEquals(Color.parseColor("#F44336"), saved.getPixel(saved.width / 2, saved.height - 2))
        assertEquals(Color.GREEN, saved.getPixel(saved.width / 2, 2))

        pickFromGallery(activity, activity.binding.styleList, imageFile(Color.BLUE))
        shadowOf(activity).clickMenuItem(R.id.save)
        saved = Photify.sharedBitmap!!
        assertEquals(Color.BLUE, saved.getPixel(saved.width / 2, 2))
    }
}
