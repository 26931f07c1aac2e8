/*
 * Layers an image view and a second full-size child, then draws the stickers over both in
 * dispatchDraw, with a border and corner icons around the selected one. Drawing and touch handling
 * share handlingSticker, currentIcon and the icons' coordinates. placeIcons writes each icon's x
 * and y from the selected sticker's mapped corners, and both the draw pass and findIcon call it
 * first, so hits match what is shown. A gesture runs DOWN, MOVE, UP: DOWN decides whether an icon
 * or a sticker owns it, and later events go only to that owner. Icon handlers receive this view
 * and may change stickers or handlingSticker.
 */
package com.telrenix.photoeditor.editor.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import model.Segment
import sticker.Sticker
import sticker.StickerIcon
import sticker.StickerViewListener
import kotlin.math.hypot

/**
 * The editor's canvas: the image (fitted to the view) with the stickers drawn over it;
 * glSurfaceView is the preview layer above the image, hidden while the view is captured. While
 * not locked, a touch on a sticker selects and drags it, a touch on one of its icons runs that
 * icon's action, and a tap on it is reported to onStickerOperationListener. Touches on no sticker
 * are left to the views below (pinch zoom).
 */
class EditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context)
    val glSurfaceView = View(context)
    /**
     * List order is the stacking order: later stickers draw over earlier ones and win the touch
     * test, which searches from the end.
     */
    val stickers: MutableList<Sticker> = ArrayList()
    /**
     * Their x and y are overwritten from the selected sticker on each draw and before each hit
     * test, so values set elsewhere do not last.
     */
    var icons: List<StickerIcon> = emptyList()
    var onStickerOperationListener: StickerViewListener? = null

    // The sticker the user works on; the last one stays in lastHandlingSticker after it is let go.
    var handlingSticker: Sticker? = null
        set(value) {
            field = value
            // Only non-null values are copied, so after the selection is cleared
            // lastHandlingSticker still names the previous sticker, even one already taken out of
            // stickers.
            if (value != null) lastHandlingSticker = value
            invalidate()
        }
    var lastHandlingSticker: Sticker? = null
        private set

    /**
     * Locking hides the border and icons and sends every touch to FrameLayout's default handling.
     */
    var locked = false
        set(value) {
            field = value
            invalidate()
        }

    // Keeps a dragged sticker's centre inside the view.
    var constrained = false

    var currentBitmap: Bitmap? = null
        private set

    /**
     * Icons are drawn with this radius, and findIcon accepts touches up to 1.5 times it, which is
     * 21 dp.
     */
    private val iconRadius = 14 * resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = resources.displayMetrics.density
        style = Paint.Style.STROKE
    }
    private var currentIcon: StickerIcon? = null
    /**
     * dragging lasts from a DOWN that selected a sticker until UP; moved records that the finger
     * left the slop circle during it.
     */
    private var dragging = false
    private var moved = false
    /**
     * downX and downY hold the last seen point, for per-event deltas; tapX and tapY keep the DOWN
     * point for the slop test.
     */
    private var downX = 0f
    private var downY = 0f
    private var tapX = 0f
    private var tapY = 0f

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(glSurfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageSource(bitmap: Bitmap) {
        currentBitmap = bitmap
        imageView.setImageBitmap(bitmap)
    }

    /** Shows the segmented image in place of the current one. */
    fun applySegment(segment: Segment) {
        setImageSource(segment.bitmap)
    }

    /** Adds the sticker centred on the view at half its size and makes it the selected one. */
    fun addSticker(sticker: Sticker) {
        // With a zero view or sticker size the matrix is left as it is, but the sticker is still
        // added and selected.
        if (width > 0 && height > 0 && sticker.width > 0 && sticker.height > 0) {
            // For a 1000×800 view and a 400×200 sticker, scale is min(2.5, 4) / 2 = 1.25. The
            // translate puts the top-left at (300, 300), which centres the sticker, and scaling
            // about (500, 400) keeps it centred at 500×250.
            val scale = Math.min(width.toFloat() / sticker.width, height.toFloat() / sticker.height) / 2
            sticker.matrix.setTranslate((width - sticker.width) / 2f, (height - sticker.height) / 2f)
            sticker.matrix.postScale(scale, scale, width / 2f, height / 2f)
        }
        stickers.add(sticker)
        handlingSticker = sticker
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw first, so every sticker paints above both of them.
        super.dispatchDraw(canvas)
        for (sticker in stickers) {
            if (sticker.visible) sticker.draw(canvas)
        }
        val sticker = handlingSticker
        if (sticker == null || locked || !sticker.visible) return
        // Corners come as x,y pairs. The lines join corner 0 to corners 1 and 2, and corner 3 to
        // corners 1 and 2, so corners 0 and 3 are opposite.
        val c = sticker.mappedCorners()
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint)
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint)
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint)
        canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint)
        placeIcons(sticker)
        // Drawn last to first, so of two icons on one corner the one a touch finds is on top.
        for (icon in icons.asReversed()) icon.draw(canvas, iconRadius)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (locked) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                tapX = event.x
                tapY = event.y
                moved = false
                // Icons are tested before stickers, so a handle lying over another sticker still
                // wins.
                currentIcon = if (handlingSticker != null) findIcon(event.x, event.y) else null
                val icon = currentIcon
                if (icon != null) {
                    icon.iconEvent?.onActionDown(this, event)
                } else {
                    // Touching empty space sets the selection to null, which also hides the border
                    // and icons.
                    handlingSticker = stickers.lastOrNull { it.visible && it.contains(event.x, event.y) }
                    dragging = handlingSticker != null
                    // Returning false on DOWN means this view gets no further events of this
                    // gesture.
                    if (!dragging) return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val icon = currentIcon
                if (icon != null) {
                    icon.iconEvent?.onActionMove(this, event)
                } else if (dragging) {
                    // downX and downY advance after each step, so each MOVE adds only its new
                    // distance: x going 100, 104, 110 translates by 4 and then by 6.
                    moveBy(event.x - downX, event.y - downY)
                    // The slop test measures from the DOWN point, not along the path, and moved is
                    // reset only on the next DOWN. A finger that wanders out and comes back still
                    // counts as a drag.
                    if (hypot(event.x - tapX, event.y - tapY) > touchSlop) moved = true
                    downX = event.x
                    downY = event.y
                }
            }
            MotionEvent.ACTION_UP -> {
                val icon = currentIcon
                val sticker = handlingSticker
                if (icon != null) {
                    icon.iconEvent?.onActionUp(this, event)
                } else if (dragging && !moved && sticker != null) {
                    // A tap without a drag opens the sticker (text stickers go to the text dialog).
                    onStickerOperationListener?.onStickerSelected(sticker)
                }
                currentIcon = null
                dragging = false
            }
        }
        return true
    }

    // Each icon sits on the corner of the selected sticker that its gravity names.
    private fun placeIcons(sticker: Sticker) {
        val c = sticker.mappedCorners()
        for (icon in icons) {
            // gravity picks a corner: gravity 2 reads c[4] and c[5]. It must lie in 0..3 to stay
            // inside the eight values.
            icon.x = c[icon.gravity * 2]
            icon.y = c[icon.gravity * 2 + 1]
        }
    }

    private fun findIcon(x: Float, y: Float): StickerIcon? {
        // Placing first makes the hit test use the sticker's current corners even if no draw has
        // run since it moved; with nothing selected there is no icon to find.
        placeIcons(handlingSticker ?: return null)
        return icons.firstOrNull { hypot(x - it.x, y - it.y) <= iconRadius * 1.5f }
    }

    private fun moveBy(dx: Float, dy: Float) {
        val sticker = handlingSticker ?: return
        // postTranslate applies after the existing transform, so dx and dy are plain view pixels
        // whatever the sticker's scale or rotation.
        sticker.matrix.postTranslate(dx, dy)
        if (constrained) {
            val c = sticker.mappedCenter()
            // Moves the centre back by its overshoot: in a 1000 px wide view, a centre at x 1030
            // shifts by -30.
            sticker.matrix.postTranslate(
                c.x.coerceIn(0f, width.toFloat()) - c.x,
                c.y.coerceIn(0f, height.toFloat()) - c.y
            )
        }
        invalidate()
    }
}
