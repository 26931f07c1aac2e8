package com.telrenix.photoeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.activities.screens.HomeScreenActivity
import com.telrenix.photoeditor.activities.screens.SaveFileActivity
import com.telrenix.photoeditor.activities.screens.ShareImageActivity
import com.telrenix.photoeditor.activities.tools.CompressToolActivity
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.ResizeToolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as a launcher does and follows it from the splash to the home screen, saving a
 * PNG of each screen shown under target/screens (the README's start command); then opens every
 * screen of the manifest from the intent its caller sends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val app = ApplicationProvider.getApplicationContext<Photify>()
    private val screens = File("target/screens").apply { mkdirs() }

    // Polls move the main looper's clock on 100 ms a round.
    private val tick = Duration.ofMillis(100)

    /** The screen as drawn, saved as a PNG. */
    private fun snapshot(activity: Activity, name: String): Bitmap =
        drawn(activity.window.decorView).also { it.saveTo(File(screens, "$name.png")) }

    /** A red square on green: the image each screen is given. */
    private fun photo(): Bitmap {
        val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.GREEN)
        canvas.clipRect(30, 30, 90, 90)
        canvas.drawColor(Color.RED)
        return bitmap
    }

    /** Whether the screen shows the photo's red (JPEG leaves it near, not exactly, pure). */
    private fun showsRed(screen: Bitmap): Boolean {
        val pixels = IntArray(screen.width * screen.height)
        screen.getPixels(pixels, 0, screen.width, 0, 0, screen.width, screen.height)
        return pixels.any { Color.red(it) > 225 && Color.green(it) < 30 && Color.blue(it) < 30 }
    }

    /** Waits until the screen shows the photo's red (some load it on other threads), saving it. */
    private fun assertShowsPhoto(activity: Activity, name: String) {
        val end = System.currentTimeMillis() + 15_000
        while (!showsRed(snapshot(activity, name)) && System.currentTimeMillis() < end) settle(tick, 1)
        assertTrue(name, showsRed(snapshot(activity, name)))
    }

    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    @Test
    fun theLauncherStartsTheSplashWhichGivesWayToHome() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = open<Activity>(launch)
        snapshot(splash, "1-splash")

        // No ad network answers: the app-open ad fails to load and home opens at once, once.
        settle(tick, 100) { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeScreenActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // The 8-second timer finds the splash finishing and starts no second home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertNull(shadowOf(splash).nextStartedActivity)

        val home = open<HomeScreenActivity>(next)
        settle(tick, 20) { false }
        snapshot(home, "2-home")
        assertFalse(home.isFinishing)
    }

    @Test
    fun everyScreenOpensFromItsCallersIntentAndShowsItsImage() {
        val file = File(app.cacheDir, "photo.jpg")
        photo().saveTo(file, Bitmap.CompressFormat.JPEG)

        // Home's picks: the editor, Cutout, Resize and Compress with the picked image's path.
        val editor = open<EditorImageActivity>(Intent(app, EditorImageActivity::class.java).putExtra("image_path", file.path))
        assertShowsPhoto(editor, "editor")
        for (type in listOf(EraseToolActivity::class.java, ResizeToolActivity::class.java, CompressToolActivity::class.java)) {
            val intent = Intent(app, type).putExtra("image_path", file.path)
            if (type == EraseToolActivity::class.java) intent.putExtra("open", "Home")
            val tool = open<Activity>(intent)
            assertShowsPhoto(tool, type.simpleName)
        }

        // The editor's tools, each with the shared bitmap and its "open" extra.
        for (index in 0..17) {
            editor.openToolAt(index)
            val intent = shadowOf(editor).nextStartedActivity
            Photify.sharedBitmap = photo()
            val tool = open<Activity>(intent)
            val name = intent.component!!.shortClassName.substringAfterLast('.')
            assertShowsPhoto(tool, name)
            assertFalse(name, tool.isFinishing)
        }

        // The share screen with a saved image, and My creations.
        val share = open<ShareImageActivity>(Intent(app, ShareImageActivity::class.java).putExtra("path", file.path))
        assertShowsPhoto(share, "share")
        assertFalse(open<SaveFileActivity>(Intent(app, SaveFileActivity::class.java)).isFinishing)
    }
}
