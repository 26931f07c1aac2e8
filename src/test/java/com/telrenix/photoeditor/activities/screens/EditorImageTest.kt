/*
 * Runs EditorImageActivity under Robolectric with native graphics. The tests cover opening an
 * image path behind a progress layout, the toast for a file that fails to load, pinch zoom and
 * bounded dragging, and the tools strip with its panels starting tool activities. They also cover
 * taking a tool's result through Photify.sharedBitmap, back presses in each mode, saving and
 * sharing, and the keyboard-height popup following the screen's lifecycle. Most tests start from
 * editorWith, which imitates a return from a tool. Tests about the image_path extra, or about
 * having no image at all, build the activity themselves with start.
 */
package com.telrenix.photoeditor.activities.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.tools.BlurSquareToolActivity
import com.telrenix.photoeditor.activities.tools.CropperToolActivity
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.HslToolActivity
import com.telrenix.photoeditor.activities.tools.MosaicToolActivity
import com.telrenix.photoeditor.activities.tools.NeonToolActivity
import com.telrenix.photoeditor.activities.tools.PaintToolActivity
import com.telrenix.photoeditor.activities.tools.PixToolActivity
import com.telrenix.photoeditor.activities.tools.SplashSquareToolActivity
import com.telrenix.photoeditor.clickRow
import com.telrenix.photoeditor.editorWith
import com.telrenix.photoeditor.forgetFileProviderRoots
import com.telrenix.photoeditor.halves
import com.telrenix.photoeditor.model.EditingToolsModel
import com.telrenix.photoeditor.saveTo
import com.telrenix.photoeditor.settle
import com.telrenix.photoeditor.toastText
import dialogs.LinkOpenDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * NATIVE graphics mode makes Bitmap, Canvas and compress produce real pixels, which the colour
 * checks read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorImageTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // Red left half, blue right half
    private fun photo(width: Int = 100, height: Int = 50) = halves(width, height)

    /**
     * setup() brings the activity up to resumed, and the controller is returned so that a test can
     * drive it further.
     */
    private fun start(intent: Intent): ActivityController<EditorImageActivity> =
        Robolectric.buildActivity(EditorImageActivity::class.java, intent).setup()

    /**
     * Unlike the shared touch, this one sends several pointers in one event. points holds x, y
     * pairs, so 4 floats give pointers 0 and 1, and an odd last value is dropped by the integer
     * division.
     */
    private fun touch(view: View, action: Int, vararg points: Float): Boolean {
        val count = points.size / 2
        val props = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        val now = SystemClock.uptimeMillis()
        // The values after the coordinates are meta state 0, button state 0, x and y precision 1,
        // and device, edge flags, source and flags all 0. The return value tells whether the view
        // consumed the event.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun anImageFileIsCompressedDecodedAndShownInPlaceOfTheProgress() {
        val file = photo().saveTo(File(app.cacheDir, "photo.png"))
        // get() is called straight after setup(). Decoding has not finished yet, so the progress
        // layout is still showing.
        val editor = start(Intent(app, EditorImageActivity::class.java).putExtra("image_path", file.path)).get()
        assertEquals(View.VISIBLE, editor.binding.progressLayout.visibility)

        settle { editor.binding.progressLayout.visibility == View.GONE }

        val shown = editor.binding.editorView.currentBitmap!!
        // A width of 100 shows that an image this small keeps its size through loading.
        assertEquals(100, shown.width)
        // JPEG (the compress step) keeps the colours within a few steps.
        assertTrue(Color.red(shown.getPixel(10, 25)) > 240 && Color.blue(shown.getPixel(10, 25)) < 15)
        assertTrue(Color.blue(shown.getPixel(90, 25)) > 240 && Color.red(shown.getPixel(90, 25)) < 15)
        assertEquals(View.VISIBLE, editor.binding.editorView.visibility)
    }

    @Test
    fun aFileThatCannotBeDecodedShowsTheErrorToast() {
        // The path names a file that was never written, so decoding it fails.
        val editor = start(Intent(app, EditorImageActivity::class.java).putExtra("image_path", File(app.cacheDir, "none.jpg").path)).get()
        settle { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.load_failed), toastText())
        // After the failure no bitmap is set on the editor view.
        assertEquals(null, editor.binding.editorView.currentBitmap)
    }

    @Test
    fun pinchZoomsTheImageAndADragMovesItWithinItsZoomedBounds() {
        val editor = editorWith(photo())
        val container = editor.binding.imageContainer
        val image = editor.binding.zoomLayout.child()
        // The first touch on the image installs the zoom handling on the zoom layout.
        touch(container, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(container, MotionEvent.ACTION_UP, 100f, 100f)

        // Fingers spread from 200 to 400 px apart (past the detector's minimum span)
        touch(container, MotionEvent.ACTION_DOWN, 20f, 20f)
        // Pointer index 1 is shifted by ACTION_POINTER_INDEX_SHIFT (8): 5 or 256 gives 261, a
        // second finger going down at (220, 220).
        touch(container, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20f, 20f, 220f, 220f)
        // The second finger moves in ten steps of 20 px, from 220 to 420 on each axis, while the
        // first finger stays still.
        for (step in 1..10) touch(container, MotionEvent.ACTION_MOVE, 20f, 20f, 220f + 20 * step, 220f + 20 * step)
        touch(container, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20f, 20f, 420f, 420f)
        touch(container, MotionEvent.ACTION_UP, 20f, 20f)
        // The zoom is read from the zoom layout's child, which is what the scale gesture changes.
        val scale = image.scaleX
        assertTrue(scale > 1.5f)

        touch(container, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(container, MotionEvent.ACTION_MOVE, 130f, 100f)
        // One finger's 30 px move becomes a translation of exactly 30 px, not scaled by the zoom.
        assertEquals(30f, image.translationX, 0.01f)
        // A drag far past the edge stops where the zoomed image's edge meets the view's.
        touch(container, MotionEvent.ACTION_MOVE, 5000f, 100f)
        touch(container, MotionEvent.ACTION_UP, 5000f, 100f)
        // The limit works out to width × (scale − 1) / 2. For example, a width of 1000 at scale 2
        // gives (1000 − 500) / 2 × 2 = 500, half of the extra width.
        assertEquals((image.width - image.width / scale) / 2 * scale, image.translationX, 0.5f)
    }

    @Test
    fun eachToolOfTheStripAndItsPanelsOpensWithTheImageAndItsResultReplacesIt() {
        val editor = editorWith(photo())
        val tools = editor.binding.toolsRecycler
        val panel = editor.binding.subToolsRecycler

        // Row 0 of the strip opens the crop tool straight away, with no panel.
        clickRow(tools, 0, height = 200)
        var opened = shadowOf(editor).nextStartedActivityForResult
        assertEquals(CropperToolActivity::class.java.name, opened.intent.component!!.className)
        assertEquals("Crop", opened.intent.getStringExtra("open"))
        // assertSame shows that the tool receives the very bitmap object the editor shows.
        assertSame(editor.binding.editorView.currentBitmap, Photify.sharedBitmap)

        // strip position to open its panel, panel row, tool screen, "open" extra
        val panels = listOf(
            Triple(3, 1, NeonToolActivity::class.java to "Neon"),
            Triple(3, 8, PixToolActivity::class.java to "Pix"),
            Triple(8, 0, BlurSquareToolActivity::class.java to "Square"),
            Triple(8, 1, SplashSquareToolActivity::class.java to "Square"),
            Triple(6, 0, PaintToolActivity::class.java to "Paint"),
            Triple(6, 1, MosaicToolActivity::class.java to "Mosaic"),
        )
        // Each round checks that the panel opens after the strip click and is hidden again once a
        // panel row has started its tool.
        for ((strip, row, tool) in panels) {
            clickRow(tools, strip, height = 200)
            assertEquals(View.VISIBLE, panel.visibility)
            clickRow(panel, row, height = 200)
            opened = shadowOf(editor).nextStartedActivityForResult
            assertEquals(tool.first.name, opened.intent.component!!.className)
            assertEquals(tool.second, opened.intent.getStringExtra("open"))
            assertEquals(View.GONE, panel.visibility)
        }
        clickRow(tools, 3, height = 200)
        // The panel at strip position 3 has 9 rows, and row 4 opens the erase tool with "Cutout".
        assertEquals(9, panel.adapter!!.itemCount)
        clickRow(panel, 4, height = 200)
        opened = shadowOf(editor).nextStartedActivityForResult
        assertEquals(EraseToolActivity::class.java.name, opened.intent.component!!.className)
        assertEquals("Cutout", opened.intent.getStringExtra("open"))
        // Strip position 4 starts the HSL tool directly. Its intent is kept so that results can be
        // sent back to that request.
        clickRow(tools, 4, height = 200)
        val hsl = shadowOf(editor).nextStartedActivityForResult
        assertEquals(HslToolActivity::class.java.name, hsl.intent.component!!.className)

        // The tool hands its image back through the shared bitmap with "done"="done".
        val edited = photo(80, 80)
        Photify.sharedBitmap = edited
        shadowOf(editor).receiveResult(hsl.intent, Activity.RESULT_OK, Intent().putExtra("done", "done"))
        settle()
        // The editor now shows the tool's own 80 × 80 bitmap object.
        assertSame(edited, editor.binding.editorView.currentBitmap)
        // Cancelled, the image stays; a result without "done" says so.
        Photify.sharedBitmap = photo(10, 10)
        // The 10 × 10 bitmap placed in sharedBitmap must not be taken, either after a cancel or
        // after a result without "done".
        shadowOf(editor).receiveResult(hsl.intent, Activity.RESULT_CANCELED, null)
        shadowOf(editor).receiveResult(hsl.intent, Activity.RESULT_OK, Intent())
        settle()
        assertSame(edited, editor.binding.editorView.currentBitmap)
        // Only the result without "done" produces a toast.
        assertEquals(app.getString(R.string.not_found_file), toastText())
    }

    @Test
    fun backLeavesTheStickerAndTextModesClosesThePanelAndElseAsksToExit() {
        val editor = editorWith(photo())
        // Each press is followed by settle, so the mode changes and redraws are done before the
        // checks.
        val back = { editor.onBackPressedDispatcher.onBackPressed(); settle() }
        val view = editor.binding.editorView

        // Strip position 5 opens the sticker panel, and row 0 of the sticker list adds one
        // sticker.
        clickRow(editor.binding.toolsRecycler, 5, height = 200)
        clickRow(editor.binding.stickersRecycler, 0, height = 200)
        assertEquals(1, view.stickers.size)
        back()
        assertTrue(view.stickers.isEmpty())
        assertEquals(EditingToolsModel.NONE, editor.currentTool)
        assertEquals(View.VISIBLE, editor.binding.toolsRecycler.visibility)
        assertEquals(View.GONE, editor.binding.wStickers.visibility)

        // Text mode with a text on the image: the first press offers Apply, the second drops the text.
        editor.currentTool = EditingToolsModel.TEXT
        // The text sticker is added directly, without going through the text dialog.
        view.addSticker(text.TextSticker(editor, text.TextStyle(text = "Hi")))
        back()
        assertEquals(1, view.stickers.size)
        assertEquals(View.VISIBLE, editor.binding.applyButton.visibility)
        back()
        assertTrue(view.stickers.isEmpty())
        assertEquals(EditingToolsModel.NONE, editor.currentTool)

        // With the panel of position 3 open, the first back press closes the panel, and only the
        // next one shows the exit dialog.
        clickRow(editor.binding.toolsRecycler, 3, height = 200)
        back()
        assertEquals(View.GONE, editor.binding.subToolsRecycler.visibility)
        assertFalse(ShadowDialog.getLatestDialog() is LinkOpenDialog)
        back()
        assertTrue(ShadowDialog.getLatestDialog() is LinkOpenDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun doneSavesTheImageAndOpensTheShareScreenWithItsPath() {
        val editor = editorWith(photo())
        shadowOf(editor).clickMenuItem(R.id.imgSave)
        // peekNextStartedActivity leaves the intent in the queue, so the wait does not use it up.
        settle { shadowOf(editor).peekNextStartedActivity() != null }

        val share = shadowOf(editor).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, share.component!!.className)
        val saved = BitmapFactory.decodeFile(share.getStringExtra("path"))
        assertEquals(100, saved.width)
        assertTrue(Color.red(saved.getPixel(10, 25)) > 200 && Color.blue(saved.getPixel(90, 25)) > 200)
        // The file is saved in a folder named after the app_name string.
        assertEquals(app.getString(R.string.app_name), File(share.getStringExtra("path")!!).parentFile!!.name)
        assertTrue(editor.isFinishing)

        // My creations lists the saved file, and the share screen shares it through the FileProvider.
        forgetFileProviderRoots()
        val creations = Robolectric.buildActivity(SaveFileActivity::class.java).setup().get()
        // My creations lists exactly one file, the one just saved.
        assertEquals(listOf(File(share.getStringExtra("path")!!)), creations.adapter!!.files)
        val screen = Robolectric.buildActivity(ShareImageActivity::class.java, share).setup().get()
        screen.binding.shareMore.performClick()
        // shareMore starts a chooser, and the send intent is carried inside it as EXTRA_INTENT.
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The bytes read through the content resolver match the file on disk, so the uri leads to
        // the saved image.
        assertArrayEquals(File(share.getStringExtra("path")!!).readBytes(), app.contentResolver.openInputStream(stream)!!.use { it.readBytes() })
    }

    @Test
    fun aFailedSaveShowsItsToastAndDropsTheProgress() {
        // No image was opened, so there is nothing to save.
        val editor = start(Intent(app, EditorImageActivity::class.java)).get()
        // A failed save shows its toast.
        shadowOf(editor).clickMenuItem(R.id.imgSave)
        settle { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.save_failed), toastText())
        assertEquals(View.GONE, editor.binding.progressLayout.visibility)
        // The editor stays open after the failure.
        assertFalse(editor.isFinishing)
    }

    @Test
    fun theKeyboardHeightPopupRunsWithTheScreenAndIsDismissedWithIt() {
        // The controller is kept so that the lifecycle can be taken down to destroy later in the
        // test.
        val controller = start(Intent(app, EditorImageActivity::class.java))
        settle()
        val popup = controller.get().keyboardHeightProvider
        assertTrue(popup.isShowing)
        // The measured keyboard height is stored in the "photo_editor_app" preferences.
        assertNotNull(app.getSharedPreferences("photo_editor_app", 0).all["height_of_keyboard"])
        // Taking the activity through pause, stop and destroy dismisses the popup that was
        // showing.
        controller.pause().stop().destroy()
        assertFalse(popup.isShowing)
    }
}
