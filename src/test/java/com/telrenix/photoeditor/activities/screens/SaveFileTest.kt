/*
 * Robolectric tests check SaveFileActivity, the creations screen that lists images saved under
 * Pictures/<app name> on external storage. save writes a small green image there and sets its
 * modified time. The first test shows that the list is reread on resume, ordered newest first by
 * modified time, and leaves out non-image files. The second test taps a row and checks the view
 * intent, which hands the file out through the app's FileProvider with a read grant.
 */
package com.telrenix.photoeditor.activities.screens

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.clickRow
import com.telrenix.photoeditor.forgetFileProviderRoots
import com.telrenix.photoeditor.saveTo
import com.telrenix.photoeditor.solid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveFileTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = forgetFileProviderRoots()

    // Where the editor's save puts images: Pictures/<app name>.
    private fun save(name: String, modified: Long): File {
        val folder = File(Environment.getExternalStorageDirectory(), "Pictures/" + app.getString(R.string.app_name))
        folder.mkdirs()
        // saveTo writes the bitmap to the given file and returns that file, which the tests
        // compare against the adapter's list.
        val file = solid(20, 20, Color.GREEN).saveTo(File(folder, name))
        // The files are written milliseconds apart, so explicit times make the order certain:
        // 2_000_000_000 ms sorts ahead of 1_000_000_000 ms.
        file.setLastModified(modified)
        return file
    }

    @Test
    fun myCreationsShowsTheEmptyStateThenTheSavedImagesNewestFirstAfterAResume() {
        val controller = Robolectric.buildActivity(SaveFileActivity::class.java).setup()
        val screen = controller.get()
        assertEquals(View.VISIBLE, screen.binding.layNoFiles.visibility)
        assertEquals(View.GONE, screen.binding.rvSavedFiles.visibility)

        val older = save("older.png", 1_000_000_000L)
        val newer = save("newer.jpg", 2_000_000_000L)
        // The text file sits in the same folder but must not be listed, which keeps the count at
        // two.
        File(older.parentFile, "notes.txt").writeText("not an image")
        // The files appear only after a pause and resume, so the folder is scanned again on resume
        // and not only at setup.
        controller.pause().resume()

        assertEquals(listOf(newer, older), screen.adapter!!.files)
        assertEquals(2, screen.binding.rvSavedFiles.adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.binding.rvSavedFiles.visibility)
        assertEquals(View.GONE, screen.binding.layNoFiles.visibility)
    }

    @Test
    fun tappingASavedImageOpensItInAViewerAndBackCloses() {
        val file = save("photo.png", 1_000_000_000L)
        val screen = Robolectric.buildActivity(SaveFileActivity::class.java).setup().get()

        clickRow(screen.binding.rvSavedFiles, 0, 480, 800)
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/*", view.type)
        assertEquals("com.telrenix.photoeditor.provider", view.data!!.authority)
        assertTrue(view.data!!.path!!.endsWith("/" + file.name))
        // A non-zero result of the bitwise and means the viewer is given read access to the
        // content uri.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
