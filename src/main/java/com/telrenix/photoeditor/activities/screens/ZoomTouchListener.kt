/*
 * Type 0 returns false and type 1 only installs the type 2 listener, so both let the touch go on
 * to other handlers. Type 2 consumes every event. It tracks the drag in `startX`/`startY`,
 * `dx`/`dy` and `prevDx`/`prevDy` on the `ZoomLayout`. It passes each event to the
 * `ScaleGestureDetector`, whose listener is the layout itself. It then clamps the offset and
 * applies scale and translation to the layout's child. Type 1 builds a new detector and replaces
 * the layout's listener on every touch it receives.
 */
package com.telrenix.photoeditor.activities.screens

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.telrenix.photoeditor.databinding.ActivityEditorImageBinding
import com.telrenix.photoeditor.views.ZoomLayout
import views.SizeUtils
import zoom.ZoomMode

/**
 * Touch listener used by the editor screen.
 * Type 0 slides the tools list out, type 1 installs zoom handling on the zoom layout,
 * and any other type handles pinch-to-zoom and drag gestures.
 */
class ZoomTouchListener(
    val type: Int,
    val target: Any,
    val extra: Any
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (type) {
            0 -> {
                // Slides the tools list out while it is visible.
                val binding = target as ActivityEditorImageBinding
                val activity = extra as EditorImageActivity

                if (binding.subToolsRecycler.visibility == View.VISIBLE) {
                    activity.slideOut(binding.subToolsRecycler)
                }
                return false
            }
            1 -> {
                // Installs pinch-to-zoom and drag handling on the zoom layout.
                val binding = target as ActivityEditorImageBinding
                val activity = extra as EditorImageActivity

                val scaleGestureDetector = ScaleGestureDetector(activity, binding.zoomLayout)
                binding.zoomLayout.setOnTouchListener(
                    ZoomTouchListener(
                        2,
                        binding.zoomLayout,
                        scaleGestureDetector
                    )
                )
                return false
            }
            else -> {
                // Pinch-to-zoom and drag gesture listener.
                val zoomLayout = target as ZoomLayout
                val scaleDetector = extra as ScaleGestureDetector

                // Masking drops the pointer index bits, so secondary-pointer events match
                // `ACTION_POINTER_DOWN` and `ACTION_POINTER_UP`.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        // Dragging starts only when zoomed in, and it subtracts the last offset so
                        // that the image continues from where it was left instead of snapping
                        // back.
                        if (zoomLayout.scale > 1.0f) {
                            zoomLayout.mode = ZoomMode.DRAG
                            zoomLayout.startX = event.x - zoomLayout.prevDx
                            zoomLayout.startY = event.y - zoomLayout.prevDy
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (zoomLayout.mode == ZoomMode.DRAG) {
                            zoomLayout.dx = event.x - zoomLayout.startX
                            zoomLayout.dy = event.y - zoomLayout.startY
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        zoomLayout.mode = ZoomMode.NONE
                        // The offset is saved so that the next drag can resume from it.
                        zoomLayout.prevDx = zoomLayout.dx
                        zoomLayout.prevDy = zoomLayout.dy
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        zoomLayout.mode = ZoomMode.ZOOM
                    }

                    MotionEvent.ACTION_POINTER_UP -> {
                        zoomLayout.mode = ZoomMode.DRAG
                        // The drag goes on from the finger left down and the current offset.
                        val remaining = if (event.actionIndex == 0) 1 else 0
                        zoomLayout.startX = event.getX(remaining) - zoomLayout.dx
                        zoomLayout.startY = event.getY(remaining) - zoomLayout.dy
                    }
                }

                // The detector sees every event after the mode switch.
                scaleDetector.onTouchEvent(event)

                // Plain taps at scale 1 in `NONE` mode skip the transform, although the event is
                // still consumed.
                if (
                    (zoomLayout.mode == ZoomMode.DRAG && zoomLayout.scale >= 1.0f) ||
                    zoomLayout.mode == ZoomMode.ZOOM
                ) {
                    // This stops the parent from taking the gesture while panning or pinching.
                    zoomLayout.parent.requestDisallowInterceptTouchEvent(true)
                    // The limit works out to width * (scale - 1) / 2; for width 1000 at scale 2 it
                    // is (1000 - 500) / 2 * 2 = 500 px each way, and at scale 1 it is 0, so no
                    // panning is possible.
                    val maxDx = (zoomLayout.child().width.toFloat() -
                            zoomLayout.child().width.toFloat() / zoomLayout.scale) / 2 * zoomLayout.scale
                    val maxDy = (zoomLayout.child().height.toFloat() -
                            zoomLayout.child().height.toFloat() / zoomLayout.scale) / 2 * zoomLayout.scale

                    zoomLayout.dx = SizeUtils.clamp(zoomLayout.dx, -maxDx, maxDx)
                    zoomLayout.dy = SizeUtils.clamp(zoomLayout.dy, -maxDy, maxDy)

                    zoomLayout.child().scaleX = zoomLayout.scale
                    zoomLayout.child().scaleY = zoomLayout.scale
                    zoomLayout.child().translationX = zoomLayout.dx
                    zoomLayout.child().translationY = zoomLayout.dy
                }

                return true
            }
        }
    }
}
