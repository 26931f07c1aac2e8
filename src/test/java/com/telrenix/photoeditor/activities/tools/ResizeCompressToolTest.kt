/*
 * Robolectric tests of the resize and compress tools, each started with an "image_path" extra that
 * names a noisy JPEG written to filesDir. Resize loads the picture's size asynchronously (the
 * tests wait on imageWidth), checks the typed sizes and shows a toast when they fail. Otherwise it
 * saves a JPEG, starts ShareImageActivity with the file in "path" and finishes. Compress shows the
 * original and recompressed sizes, recompresses when the quality bar is released and shares its
 * cache file on save. Further cases cover leaving mid-work and first being shown after the work is
 * done.
 */
package com.telrenix.photoeditor.activities.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import androidx.test.core.app.ApplicationProvider
import app.tabs.ImageTools
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.ShareImageActivity
import com.telrenix.photoeditor.idle
import com.telrenix.photoeditor.saveTo
import com.telrenix.photoeditor.toastText
import com.telrenix.photoeditor.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResizeCompressToolTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    // A picked photo: a JPEG with noise, so that the quality changes its size.
    private fun pickedJpeg(width: Int, height: Int): File {
        // A fixed seed gives the same noise, and so the same file sizes, on every run.
        val random = Random(1)
        // Random red and blue keep JPEG from compressing the pixels away, so that the quality
        // setting visibly changes the file size.
        val pixels = IntArray(width * height) { Color.rgb(random.nextInt(256), 128, random.nextInt(256)) }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return bitmap.saveTo(File(app.filesDir, "picked.jpg"), Bitmap.CompressFormat.JPEG)
    }

    // Built as Home starts it: the picked file's path as "image_path".
    private fun <T : Activity> build(tool: Class<T>, file: File) =
        Robolectric.buildActivity(tool, Intent(app, tool).putExtra("image_path", file.path))

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    private fun <T : Activity> open(tool: Class<T>, file: File): T = build(tool, file).setup().get()

    // The saved file handed to the share screen.
    private fun shared(activity: Activity): File {
        var started: Intent? = null
        // nextStartedActivity takes the intent off the queue, so the first one found is kept
        // rather than replaced by null on the next poll.
        waitFor { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(ShareImageActivity::class.java.name, started!!.component!!.className)
        val file = File(started!!.getStringExtra("path")!!)
        assertTrue(file.exists())
        return file
    }

    @Test
    fun resizeDerivesTheMissingSideSavesTheJpegAndOpensShare() {
        val activity = open(ResizeToolActivity::class.java, pickedJpeg(400, 300))
        // The size is filled in only once loading ends.
        waitFor { activity.imageWidth == 400 }
        assertEquals(300, activity.imageHeight)

        // Only the width is given, so the height is derived from 400x300: 300*200/400 = 150.
        activity.binding!!.widthInput.setText("200")
        shadowOf(activity).clickMenuItem(R.id.itemContinue)

        val file = shared(activity)
        assertTrue(file.name.startsWith(activity.getString(R.string.title_photo_resize) + "_"))
        val saved = BitmapFactory.decodeFile(file.path)
        assertEquals(200, saved.width)
        assertEquals(150, saved.height)
        // After sharing, the tool finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resizeRejectsMissingZeroAndTooLargeSizesWithTheirMessages() {
        val activity = open(ResizeToolActivity::class.java, pickedJpeg(400, 300))
        waitFor { activity.imageWidth == 400 }
        val binding = activity.binding!!
        // Fills both fields, presses continue, runs pending main-thread work and returns the toast
        // text read from the tvToast view.
        fun messageFor(width: String, height: String): String {
            binding.widthInput.setText(width)
            binding.heightInput.setText(height)
            shadowOf(activity).clickMenuItem(R.id.itemContinue)
            idle()
            return toastText(R.id.tvToast)
        }

        assertEquals(activity.getString(R.string.both_valid), messageFor("", ""))
        assertEquals(activity.getString(R.string.valid_height_width), messageFor("0", "100"))
        // 7001 is rejected as too large, with the width message even though it is the height.
        assertEquals(activity.getString(R.string.valid_width), messageFor("100", "7001"))
        // One side alone goes through the same checks; a number too long for an Int is too large.
        assertEquals(activity.getString(R.string.valid_height_width), messageFor("", "0"))
        assertEquals(activity.getString(R.string.valid_width), messageFor("8000", ""))
        // 99999999999 is past Int's maximum of 2147483647, so it must get the too-large message,
        // not an error.
        assertEquals(activity.getString(R.string.valid_width), messageFor("99999999999", "100"))
        // None of the rejected inputs may open the share screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun resizeLeftWhileThePictureIsPreparedShowsNoMessage() {
        // Only created, so the background preparation of the larger picture starts but the screen
        // never becomes visible.
        val controller = build(ResizeToolActivity::class.java, pickedJpeg(1200, 900)).create()
        // Left while the picked file is still being compressed
        idle()
        controller.destroy()
        // About one second of idling and sleeping lets the background work end after destroy.
        repeat(50) { idle(); Thread.sleep(20) }
        // Work that ends after destroy must not show a toast.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun compressShowsSizesRecompressesAtTheChosenQualityAndSavesThatFile() {
        val picked = pickedJpeg(600, 400)
        val activity = open(CompressToolActivity::class.java, picked)
        val binding = activity.binding!!
        // The first recompression is done when a cache file exists and the spinner is hidden.
        waitFor { activity.cacheFile != null && binding.progressBar.visibility == View.GONE }
        assertEquals(ImageTools.formatFileSize(picked.length()), binding.originalSize.text.toString())
        // Size of the first recompression, at the bar's starting quality.
        val atNinety = activity.cacheFile!!.length()
        assertEquals(ImageTools.formatFileSize(atNinety), binding.compressedSize.text.toString())
        assertTrue(atNinety < picked.length())

        val bar: SeekBar = binding.qualitySeekBar
        bar.progress = 10
        // Setting the progress only updates the label.
        assertEquals("10", binding.compressValue.text.toString())
        // Recompression runs on release of the bar, which setting progress does not trigger, so
        // the listener is called directly.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        waitFor { binding.progressBar.visibility == View.GONE }
        val atTen = activity.cacheFile!!.length()
        // Quality 10 must give a smaller file than the first recompression.
        assertTrue(atTen < atNinety)
        assertEquals(ImageTools.formatFileSize(atTen), binding.compressedSize.text.toString())

        shadowOf(activity).clickMenuItem(R.id.action_save)
        val file = shared(activity)
        assertTrue(file.name.startsWith(activity.getString(R.string.compressed) + "_"))
        // The shared file has exactly the length of the last recompression.
        assertEquals(atTen, file.length())
    }

    @Test
    fun compressShownAfterItsWorkIsDoneStillPreviewsAndAFailedCopyIsToasted() {
        val picked = pickedJpeg(600, 400)
        val controller = build(CompressToolActivity::class.java, picked).create()
        // The compression ends before the screen is first laid out
        repeat(50) { idle(); Thread.sleep(20) }
        // The remaining lifecycle steps run only after the compression has ended.
        val activity = controller.start().resume().visible().get()
        val binding = activity.binding!!
        waitFor { binding.progressBar.visibility == View.GONE }
        assertEquals(ImageTools.formatFileSize(picked.length()), binding.originalSize.text.toString())

        // A file that does not exist must end in the load-failure toast, read here from the
        // toastTextView view.
        CompressToolActivity.copyAndPreview(activity, File(app.cacheDir, "gone.jpg"))
        assertEquals(activity.getString(R.string.FailedToLoadImage), toastText(R.id.toastTextView))
    }
}
