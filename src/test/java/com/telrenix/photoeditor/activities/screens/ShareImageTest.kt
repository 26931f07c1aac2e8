/*
 * Robolectric tests check ShareImageActivity, opened with a saved image's path in the "path"
 * extra. The first test waits for the preview to load off the main thread and checks its colour.
 * It then presses each share button and checks that every one starts a chooser wrapping an
 * ACTION_SEND aimed at a given package, or at no package for "more". Each send streams the same
 * file's bytes through the app's FileProvider, and some targets also get the app's store link as
 * text. The second test checks the rating prompt when the screen opens, the hidden ad container,
 * and closing through the home menu item.
 */
package com.telrenix.photoeditor.activities.screens

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.forgetFileProviderRoots
import com.telrenix.photoeditor.idle
import com.telrenix.photoeditor.saveTo
import com.telrenix.photoeditor.shown
import com.telrenix.photoeditor.solid
import dialogs.RatingDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareImageTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = forgetFileProviderRoots()

    /**
     * Writes a 40 by 30 solid blue PNG into the app's external Pictures directory and returns the
     * file.
     */
    private fun savedImage() = solid(40, 30, Color.BLUE).saveTo(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "saved.png"))

    private fun open(file: File) = Robolectric.buildActivity(
        ShareImageActivity::class.java,
        Intent(app, ShareImageActivity::class.java).putExtra("path", file.path),
    ).setup().get()

    @Test
    fun theSavedImageIsShownAndSharedToEachTargetThroughTheFileProvider() {
        val file = savedImage()
        val share = open(file)
        var waited = 0
        // The preview arrives asynchronously, so the test polls it: waited++ is compared before it
        // is incremented, which allows at most 100 passes of 20 ms sleep, about two seconds in
        // all.
        while (share.binding.imagePreview.drawable == null && waited++ < 100) {
            idle()
            Thread.sleep(20)
        }
        val preview = shown(share.binding.imagePreview)
        // The centre pixel of the displayed bitmap must be the saved blue.
        assertEquals(Color.BLUE, preview.getPixel(preview.width / 2, preview.height / 2))

        val targets = listOf(
            share.binding.shareInstagram to "com.instagram.android",
            share.binding.shareFacebook to "com.facebook.katana",
            share.binding.shareTwitter to "com.twitter.android",
            share.binding.shareWhatsapp to "com.whatsapp",
            share.binding.shareMore to null,
        )
        for ((button, target) in targets) {
            button.performClick()
            val chooser = shadowOf(share).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            // The "more" button leaves the package null, so the system chooser offers every app.
            assertEquals(target, send.`package`)
            val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("com.telrenix.photoeditor.provider", stream.authority)
            // Opening the stream through the content resolver and comparing bytes proves that the
            // uri resolves back to the saved file.
            assertArrayEquals(file.readBytes(), app.contentResolver.openInputStream(stream)!!.use { it.readBytes() })
            val text = send.getStringExtra(Intent.EXTRA_TEXT)
            // Twitter and the open chooser get the image alone; the others also this app's store link.
            if (target == null || target == "com.twitter.android") {
                assertNull(text)
            } else {
                assertTrue(text!!.endsWith("\nhttps://play.google.com/store/apps/details?id=com.telrenix.photoeditor"))
            }
        }
    }

    @Test
    fun theShareScreenPromptsForARatingHidesTheMissingAdAndClosesFromHome() {
        val share = open(savedImage())
        // The prompt appears as soon as the screen is set up, with no resume cycles needed.
        assertTrue((ShadowDialog.getLatestDialog() as RatingDialog).isShowing)
        assertEquals(View.GONE, share.binding.adContainer.visibility)

        // Selecting android.R.id.home, the up button, must finish the screen.
        shadowOf(share).clickMenuItem(android.R.id.home)
        assertTrue(share.isFinishing)
    }
}
