/*
 * Drives MosaicView with synthetic touches. It lays the view out at 200x200, gives it a green 8x8
 * mosaic tile and size 20, strokes along y=100 from x=20 to x=180, and composes over a blue
 * 100x100 image. The test then checks for green on the stroke's path and blue away from it.
 */
package com.telrenix.photoeditor.editor

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.telrenix.photoeditor.solid
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MosaicViewTest {

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Down time and event time are the same, and meta state is 0; the event is passed straight
        // to onTouchEvent, bypassing dispatch.
        view.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    @Test
    fun aStrokePaintsTheMosaicTextureWhereItGoes() {
        val view = MosaicView(ApplicationProvider.getApplicationContext(), null)
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 200)
        view.setMosaicItem(solid(8, 8, Color.GREEN))
        view.setSize(20)

        touch(view, MotionEvent.ACTION_DOWN, 20f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 100f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 180f, 100f)
        touch(view, MotionEvent.ACTION_UP, 180f, 100f)

        val original = solid(100, 100, Color.BLUE)
        // The same bitmap is passed for both arguments.
        val result = view.composeBitmap(original, original)

        assertEquals(100, result.width)
        // The stroke runs across the middle of the view: mosaic there, the image elsewhere.
        assertEquals(Color.GREEN, result.getPixel(40, 50))
        // Image (40,10) is view (80,20), far outside a size-20 stroke along y=100.
        assertEquals(Color.BLUE, result.getPixel(40, 10))
    }
}
