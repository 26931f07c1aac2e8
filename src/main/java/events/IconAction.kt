/*
 * Receives a sticker handle's down, move and up events together with the EditorView whose
 * handlingSticker it edits. Kind 17 saves the matrix, centre, distance and angle on down, and each
 * move rebuilds the transform from those, so rounding never accumulates. All other kinds act only
 * on up. Each handle needs its own instance, because the saved gesture state lives in the fields.
 */
package events

import android.graphics.Matrix
import android.graphics.PointF
import android.view.MotionEvent
import com.telrenix.photoeditor.editor.editor.EditorView
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * What a sticker handle does, by kind: 13 centres the sticker on the canvas, 14 deletes it,
 * 15 opens it for editing, 16 flips it horizontally, 17 scales and rotates it around its centre
 * as the handle is dragged.
 */
class IconAction(val kind: Int) {
    private val downMatrix = Matrix()
    private var center = PointF()
    /**
     * At least 1, so the division in onActionMove never divides by zero, even when the touch
     * starts exactly on the centre.
     */
    private var downDistance = 1f
    private var downAngle = 0f

    fun onActionDown(view: EditorView, event: MotionEvent) {
        val sticker = view.handlingSticker ?: return
        if (kind == 17) {
            downMatrix.set(sticker.matrix)
            center = sticker.mappedCenter()
            downDistance = hypot(event.x - center.x, event.y - center.y).coerceAtLeast(1f)
            downAngle = angle(event)
        }
    }

    fun onActionMove(view: EditorView, event: MotionEvent) {
        val sticker = view.handlingSticker ?: return
        if (kind == 17) {
            // Down 100 px from the centre and now 150 px away gives scale 1.5.
            val scale = hypot(event.x - center.x, event.y - center.y) / downDistance
            // Starting from the down matrix makes scale and rotation absolute for the gesture, not
            // per-event.
            sticker.matrix.set(downMatrix)
            sticker.matrix.postScale(scale, scale, center.x, center.y)
            // Screen y grows downwards, so the angle rises clockwise: from 0° at down to 90° now
            // rotates the sticker a quarter turn clockwise.
            sticker.matrix.postRotate(angle(event) - downAngle, center.x, center.y)
            view.invalidate()
        }
    }

    fun onActionUp(view: EditorView, event: MotionEvent) {
        val sticker = view.handlingSticker ?: return
        when (kind) {
            13 -> {
                val c = sticker.mappedCenter()
                // Moves the sticker's mapped centre onto the view's centre, keeping its scale and
                // rotation.
                sticker.matrix.postTranslate(view.width / 2f - c.x, view.height / 2f - c.y)
            }
            14 -> {
                view.stickers.remove(sticker)
                // The setter invalidates, and EditorView still keeps this sticker as
                // lastHandlingSticker.
                view.handlingSticker = null
            }
            15 -> view.onStickerOperationListener?.onStickerSelected(sticker)
            // preScale mirrors in the sticker's own coordinates about its middle, before the
            // existing transform, so its place on screen stays put.
            16 -> sticker.matrix.preScale(-1f, 1f, sticker.width / 2f, sticker.height / 2f)
        }
        // Runs for every kind, including 15 and unknown kinds.
        view.invalidate()
    }

    private fun angle(event: MotionEvent): Float =
        Math.toDegrees(atan2((event.y - center.y).toDouble(), (event.x - center.x).toDouble())).toFloat()
}
