/*
 * Builds, looks at and compares test bitmaps, and drives Robolectric's main looper while the app's
 * background threads finish their work. It also sends synthetic touches, clicks RecyclerView rows
 * once they have view holders, and plays both sides of the editor–tool handoff. In that handoff
 * the image travels in Photify.sharedBitmap and the intent carries only an "open" or "done" extra.
 * The order of steps matters: the shared bitmap is set before the activity is built, because
 * setup() runs its lifecycle straight away. The waits advance the looper's own clock, while real
 * time (timeouts and sleeps) gives the other threads their turn.
 */
package com.telrenix.photoeditor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.math.abs

// Helpers the Robolectric tests share: test images, the main looper, touches, lists, tool results.

/** A [width] x [height] bitmap of one [color]. */
fun solid(width: Int, height: Int, color: Int): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/** A [width] x [height] bitmap: [left] on the left half, [right] on the right half. */
fun halves(width: Int, height: Int, left: Int = Color.RED, right: Int = Color.BLUE): Bitmap {
    // For width 100 the blue rectangle covers x 50 to 99, and the red fill stays on x 0 to 49.
    val bitmap = solid(width, height, left)
    Canvas(bitmap).drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = right })
    return bitmap
}

/** Writes the bitmap to [file] as [format] (PNG unless told) at quality 100; returns the file. */
fun Bitmap.saveTo(file: File, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): File {
    // use closes the stream even if compress throws. PNG is lossless, so the quality of 100 only
    // matters for lossy formats.
    file.outputStream().use { compress(format, 100, it) }
    return file
}

/** [view] as drawn, in a bitmap of its size. */
fun drawn(view: View): Bitmap {
    // The view must already be laid out, because Bitmap.createBitmap throws when the width or
    // height is 0.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/** The bitmap an ImageView shows. */
fun shown(view: ImageView): Bitmap = (view.drawable as BitmapDrawable).bitmap

/** Asserts that each colour channel of [actual] is within 3 of [expected]'s. */
fun assertColor(expected: Int, actual: Int) {
    // Shifts 16, 8 and 0 pick out red, green and blue, so alpha is never compared. For example,
    // 0xFFFF0000 against 0xFFFC0202 passes: every channel differs by at most 3.
    for (shift in intArrayOf(16, 8, 0)) {
        val e = (expected shr shift) and 0xFF
        val a = (actual shr shift) and 0xFF
        assertTrue("expected %08x, got %08x".format(expected, actual), abs(e - a) <= 3)
    }
}

/** Runs the tasks due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls for other threads' work: runs the main looper (or moves its clock on by [step]) and sleeps
 * 10 ms until [done] holds or [timeoutMs] have passed; then asserts [done].
 */
fun waitFor(step: Duration? = null, timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The timeout uses the wall clock because idleFor moves only the looper's fake clock forward.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        // With no step, only tasks that are already due run. A step also releases tasks that were
        // posted with a delay shorter than it.
        if (step == null) idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(10)
    }
    // done is checked once more here, so running out of time fails as an assertion instead of
    // returning quietly.
    assertTrue(done())
}

/**
 * Moves the main looper's clock on by [step] a round (the editor redraws 300 ms after a change),
 * sleeping 20 ms between rounds for the IO/Default threads, [rounds] times or until [done] holds.
 */
fun settle(step: Duration = Duration.ofMillis(350), rounds: Int = 251, done: () -> Boolean = { true }) {
    // With the defaults, the looper's clock can move 251 × 350 ms, about 88 s, and the real sleeps
    // add up to about 5 s. The check comes after each advance, so at least one step always runs.
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        // repeat is inline, so this return leaves settle itself and not just the current round.
        if (done()) return
        Thread.sleep(20)
    }
}

/** Dispatches one touch event [action] at ([x], [y]) to [view]. */
fun touch(view: View, action: Int, x: Float = 1f, y: Float = 1f) {
    // The down time and event time are the same, and the meta state is 0. Only the single pointer
    // at (x, y) is sent.
    val time = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
}

/** A one-finger stroke on [view]: down at the first point, moves through the others, up at the last. */
fun stroke(view: View, vararg points: Pair<Float, Float>) {
    val time = SystemClock.uptimeMillis()
    // when tests 0 first, so a single point sends only ACTION_DOWN and never an up. Two points
    // send a down and then an up.
    points.forEachIndexed { i, (x, y) ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            points.size - 1 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }
}

/** The item view at [position] of the list. */
fun RecyclerView.itemAt(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** Clicks the item at [position] of [list], then runs the main looper. */
fun clickItem(list: RecyclerView, position: Int) {
    list.itemAt(position).performClick()
    // Click handlers that post to the main looper have finished by the time this returns.
    idle()
}

/** Scrolls [list] to [position], gives it 100 ms of the main looper to lay out, and clicks the item. */
fun scrollAndClick(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    // The scroll is applied on the looper, so the target row has a holder only after this idle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // Unlike clickItem, this does not run the looper after the click.
    list.itemAt(position).performClick()
}

/** Lays [list] out at [width] x [height] (so that the rows there have holders) and clicks the item at [position]. */
fun clickRow(list: RecyclerView, position: Int, width: Int = 2000, height: Int = 2000) {
    // Measuring with EXACTLY and laying out by hand gives every row inside width × height a
    // holder. Without this, itemAt's findViewHolderForAdapterPosition would be null and the !!
    // would throw.
    list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, width, height)
    list.itemAt(position).performClick()
}

/** The text of the latest toast's TextView [id]. */
fun toastText(id: Int = R.id.text): String =
    ShadowToast.getLatestToast().view!!.findViewById<TextView>(id).text.toString()

/** Starts [tool] as the editor's openToolAt does: [photo] in Photify.sharedBitmap, the "open" extra set. */
fun <T : Activity> openTool(tool: Class<T>, open: String?, photo: Bitmap): T {
    // The bitmap is set before setup(), so it is already in place when the tool's lifecycle runs.
    Photify.sharedBitmap = photo
    // open may be null, in which case the "open" extra holds null.
    val intent = Intent(ApplicationProvider.getApplicationContext(), tool).putExtra("open", open)
    return Robolectric.buildActivity(tool, intent).setup().get()
}

/** Asserts that a tool handed its image back (RESULT_OK, "done"="done", finishing); returns Photify.sharedBitmap. */
fun assertReturned(activity: Activity): Bitmap {
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    assertEquals("done", shadowOf(activity).resultIntent.getStringExtra("done"))
    assertTrue(activity.isFinishing)
    // The !! fails the test if the tool left no shared bitmap.
    return Photify.sharedBitmap!!
}

/** Waits ([waitFor] with [step]) until [activity] finishes, then [assertReturned]. */
fun returned(activity: Activity, step: Duration? = null): Bitmap {
    // The tool finishes from its own work, so the wait polls until isFinishing holds before the
    // result is checked.
    waitFor(step) { activity.isFinishing }
    return assertReturned(activity)
}

/** A gallery pick's result: [photo] saved as picked.png in the cache, its file uri as the data. */
fun galleryPick(photo: Bitmap): Intent {
    // The file name is fixed, so a second pick in the same test overwrites the first one.
    val cache = ApplicationProvider.getApplicationContext<Context>().cacheDir
    return Intent().setData(Uri.fromFile(photo.saveTo(File(cache, "picked.png"))))
}

/** Clicks item 0 of [list] (the gallery), checks that it starts a pick and answers that with [data]. */
fun pickFromGallery(activity: Activity, list: RecyclerView, data: Intent) {
    clickItem(list, 0)
    // nextStartedActivityForResult takes the started intent off the queue, so it can be answered
    // only once.
    val pick = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, pick.intent.action)
    // The result goes to the activity's request that matches pick.intent, and the idle lets the
    // loading it starts run.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data)
    idle()
}

/** The editor as a tool's result reaches it: [photo] in Photify.sharedBitmap, "done" set; settled. */
fun editorWith(photo: Bitmap): EditorImageActivity {
    Photify.sharedBitmap = photo
    // The "done" extra with no tool result makes the editor take Photify.sharedBitmap as its
    // image.
    val intent = Intent(ApplicationProvider.getApplicationContext(), EditorImageActivity::class.java).putExtra("done", "done")
    val editor = Robolectric.buildActivity(EditorImageActivity::class.java, intent).setup().get()
    // settle lets the editor's delayed redraw and background work finish before the test uses it.
    settle()
    return editor
}

/**
 * FileProvider keeps each authority's roots in a static cache, but every Robolectric test has
 * new storage folders: forget the roots of the previous test.
 */
fun forgetFileProviderRoots() {
    // sCache is a private static field, so the reflection reads it with get(null) after making it
    // accessible, then clears every authority's cached roots.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let {
        (it.get(null) as MutableMap<*, *>).clear()
    }
}
