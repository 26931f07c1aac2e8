/*
 * Tests the editor's sticker and text modes on a blue 100 × 80 photo, under Robolectric with
 * native graphics. The tests cover sticker categories and packs, the four corner handles and the
 * opacity bar, baking stickers into the image with the cancel button, and text added and edited
 * again through TextToolFragment. Every test starts from editorWith, and strip positions 5 and 7
 * open the sticker and text modes. The geometry checks read mappedCorners as x, y pairs in the
 * order the handle comments use: 0–1 left-top, 2–3 right-top, 4–5 left-bottom and 6–7
 * right-bottom.
 */
package com.telrenix.photoeditor.activities.screens

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.editor.adapter.StickerListAdapter
import com.telrenix.photoeditor.clickRow
import com.telrenix.photoeditor.editorWith
import com.telrenix.photoeditor.settle
import com.telrenix.photoeditor.solid
import com.telrenix.photoeditor.touch
import imagefile.BitmapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import sticker.DrawableSticker
import text.TextSticker
import texttool.TextToolFragment
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorStickerTextTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // A blue photo opened in the editor as a tool hands one back
    private fun editor() = editorWith(solid(100, 80, Color.BLUE))

    // The editor with the first sticker of the first pack added, picked once the panel shows
    private fun editorWithSticker() = editor().also {
        // clickRow lays each list out at 2000 × 2000, and settle lets the panel's lists fill
        // before the sticker row is clicked.
        clickRow(it.binding.toolsRecycler, 5)
        settle()
        clickRow(it.binding.stickersRecycler, 0)
        settle()
    }

    /**
     * The shared single-pointer touch sends a down and an up at the same point.
     */
    private fun tap(view: View, x: Float, y: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        touch(view, MotionEvent.ACTION_UP, x, y)
    }

    private fun textDialog(editor: EditorImageActivity): TextToolFragment {
        // The dialog fragment is added asynchronously, so the wait lasts until the fragment tagged
        // "TextFragment" has a view.
        settle { editor.supportFragmentManager.findFragmentByTag("TextFragment")?.view != null }
        return editor.supportFragmentManager.findFragmentByTag("TextFragment") as TextToolFragment
    }

    /**
     * Returns the distance from the left-top corner to the right-top corner, the top edge. It
     * grows in step with the sticker's scale and does not depend on its rotation. For example, 200
     * px at 1.5× becomes 300 px.
     */
    private fun sizeOf(view: com.telrenix.photoeditor.editor.editor.EditorView): Float {
        val c = view.handlingSticker!!.mappedCorners()
        return hypot(c[2] - c[0], c[3] - c[1])
    }

    @Test
    fun aCategoryLoadsItsPackAndATappedStickerIsAddedToTheImage() {
        val editor = editor()
        clickRow(editor.binding.toolsRecycler, 5)
        assertEquals(View.VISIBLE, editor.binding.wStickers.visibility)
        // The category list has 15 entries.
        assertEquals(15, editor.binding.stickerCategoryRecycler.adapter!!.itemCount)

        // Category 3 loads the "christmas" asset folder, with 26 stickers numbered 0 to 25.
        clickRow(editor.binding.stickerCategoryRecycler, 3)
        val pack = editor.binding.stickersRecycler.adapter as StickerListAdapter
        assertEquals("christmas", pack.assetFolder)
        assertEquals(26, pack.itemCount)

        // The last sticker of the pack exists and is the one added.
        clickRow(editor.binding.stickersRecycler, 25)
        val added = editor.binding.editorView.stickers.single() as DrawableSticker
        val expected = BitmapHelper.decodeAsset(app, "sticker/christmas/sticker_25.webp")
        // sameAs compares size and pixels, so the added drawable shows that exact asset.
        assertTrue((added.drawable as BitmapDrawable).bitmap.sameAs(expected))
        // A newly added sticker becomes the one being handled.
        assertSame(added, editor.binding.editorView.handlingSticker)
        settle()
        // After settling, the sticker panel is hidden and the apply (cancel) button is shown.
        assertEquals(View.GONE, editor.binding.wStickers.visibility)
        assertEquals(View.VISIBLE, editor.binding.stickerCancelButton.visibility)
    }

    @Test
    fun theHandlesDeleteFlipScaleAndCentreTheStickerAndTheBarSetsItsOpacity() {
        val editor = editorWithSticker()
        val view = editor.binding.editorView
        val sticker = view.handlingSticker as DrawableSticker

        editor.binding.stickerSeekBar.progress = 90
        // The bar's progress is used as the drawable's alpha: a progress of 90 gives alpha 90.
        assertEquals(90, sticker.drawable.alpha)

        var c = sticker.mappedCorners()
        tap(view, c[2], c[3])  // right-top: flip
        // After the flip, the left-top corner's x lies beyond the right-top corner's x, so the
        // sticker is mirrored horizontally.
        assertTrue(sticker.mappedCorners()[0] > sticker.mappedCorners()[2])

        val before = sizeOf(view)
        c = sticker.mappedCorners()
        touch(view, MotionEvent.ACTION_DOWN, c[6], c[7])  // right-bottom: scale and rotate
        val centre = sticker.mappedCenter()
        // The finger moves along the line from the centre to 1.5 times the handle's distance, so
        // the size should grow by 1.5 within 1 px.
        touch(view, MotionEvent.ACTION_MOVE, centre.x + (c[6] - centre.x) * 1.5f, centre.y + (c[7] - centre.y) * 1.5f)
        touch(view, MotionEvent.ACTION_UP, centre.x + (c[6] - centre.x) * 1.5f, centre.y + (c[7] - centre.y) * 1.5f)
        assertEquals(before * 1.5f, sizeOf(view), 1f)

        // Dragged aside, the left-bottom handle puts it back in the middle.
        touch(view, MotionEvent.ACTION_DOWN, centre.x, centre.y)
        // A drag that starts on the body moves the sticker by (−40, −20).
        touch(view, MotionEvent.ACTION_MOVE, centre.x - 40, centre.y - 20)
        touch(view, MotionEvent.ACTION_UP, centre.x - 40, centre.y - 20)
        assertEquals(centre.x - 40, sticker.mappedCenter().x, 0.5f)
        c = sticker.mappedCorners()
        tap(view, c[4], c[5])
        // The left-bottom handle centres the sticker in the view on both axes.
        assertEquals(view.width / 2f, sticker.mappedCenter().x, 0.5f)
        assertEquals(view.height / 2f, sticker.mappedCenter().y, 0.5f)

        c = sticker.mappedCorners()
        tap(view, c[0], c[1])  // left-top: delete
        assertTrue(view.stickers.isEmpty())
        assertNull(view.handlingSticker)
    }

    @Test
    fun applyBakesTheStickersIntoTheImageCroppedToItsVisibleBounds() {
        val editor = editorWithSticker()
        val view = editor.binding.editorView
        // The photo (5:4) is fitted to the view's width, and the sticker lies within it.
        val shownHeight = view.width * 0.8f

        editor.binding.stickerCancelButton.performClick()
        // The wait ends once the stickers are gone and the bitmap is no longer the original 100 px
        // wide, which means the baked image has replaced it.
        settle { view.stickers.isEmpty() && view.currentBitmap!!.width != 100 }

        val baked = view.currentBitmap!!
        assertEquals(view.width, baked.width)
        assertEquals(shownHeight, baked.height.toFloat(), 1f)
        // Opposite corners of the result are still blue, so the crop kept only the shown photo and
        // no background.
        assertEquals(Color.BLUE, baked.getPixel(2, 2))
        assertEquals(Color.BLUE, baked.getPixel(baked.width - 1, baked.height - 1))
        val pixels = IntArray(baked.width * baked.height)
        baked.getPixels(pixels, 0, baked.width, 0, 0, baked.width, baked.height)
        // Every pixel is opaque, so nothing outside the photo was kept.
        assertTrue(pixels.all { Color.alpha(it) == 255 })
        // amoji sticker_0 is a red disc in the middle
        val middle = baked.getPixel(baked.width / 2, baked.height / 2)
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 100)
        // After Apply, the top bar is hidden and the view is locked.
        assertEquals(View.GONE, editor.binding.topBar.visibility)
        assertTrue(view.locked)
    }

    @Test
    fun textIsAddedFromTheDialogAndATapOnItReopensItForEditing() {
        val editor = editor()
        val view = editor.binding.editorView
        clickRow(editor.binding.toolsRecycler, 7)
        var dialog = textDialog(editor)
        // A new dialog starts with text size 30 and the font file "0.otf".
        assertEquals(30, dialog.textData().textSize)
        assertEquals("0.otf", dialog.textData().fontName)

        // Style shows the options layout and hides the text field, and the Text button brings the
        // field back before typing.
        dialog.binding.btnStyle.performClick()
        assertEquals(View.VISIBLE, dialog.binding.layoutOptions.visibility)
        assertEquals(View.GONE, dialog.binding.etText.visibility)
        dialog.binding.btnText.performClick()
        dialog.binding.etText.setText("Hi")
        dialog.binding.btnDone.performClick()
        settle()
        val hi = view.stickers.single() as TextSticker
        // Done adds exactly one text sticker holding the typed text.
        assertEquals("Hi", hi.textData.text)

        // A tap on the text opens it again; Done replaces it with the edited text.
        val centre = hi.mappedCenter()
        tap(view, centre.x, centre.y)
        dialog = textDialog(editor)
        assertEquals("Hi", dialog.binding.etText.text.toString())
        dialog.binding.etText.setText("Yo")
        dialog.binding.btnDone.performClick()
        settle()
        val yo = view.stickers.single() as TextSticker
        assertEquals("Yo", yo.textData.text)
        // The edited text is a new sticker that replaces the old one, not the old one changed in
        // place.
        assertNotEquals(hi, yo)
    }

    @Test
    fun emptyTextAddsNoStickerAndLeavesTheTextModeAndTheNextTextIsBakedOnApply() {
        val editor = editor()
        clickRow(editor.binding.toolsRecycler, 7)
        val dialog = textDialog(editor)
        // Done with no text entered adds no sticker, hides the text layout, shows the strip again
        // and removes the fragment.
        dialog.binding.btnDone.performClick()
        settle()
        assertTrue(editor.binding.editorView.stickers.isEmpty())
        assertEquals(View.VISIBLE, editor.binding.toolsRecycler.visibility)
        assertEquals(View.GONE, editor.binding.textLayout.visibility)
        assertNull(editor.supportFragmentManager.findFragmentByTag("TextFragment"))

        // A second session after that one bakes its text on Apply.
        clickRow(editor.binding.toolsRecycler, 7)
        val again = textDialog(editor)
        again.binding.etText.setText("AGAIN")
        again.binding.btnDone.performClick()
        settle()
        // The text added in this second session brings back the apply (cancel) button.
        assertTrue(editor.binding.stickerCancelButton.isShown)
        editor.binding.stickerCancelButton.performClick()
        settle { editor.binding.editorView.stickers.isEmpty() }
        // Once the stickers are gone, the image's width has changed from 100, which shows that the
        // text was baked in.
        assertNotEquals(100, editor.binding.editorView.currentBitmap!!.width)
    }
}
