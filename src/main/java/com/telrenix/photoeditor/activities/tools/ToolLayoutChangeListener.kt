/*
 * Reacts to a view's layout change according to an integer kind fixed at construction. Kinds 0 to
 * 6 cast the stored target to one tool activity, detach the listener so it fires only once, and
 * hand the data and the view's measured size to that activity's scaling code in a coroutine. A
 * zero width or height shows an unable-to-load toast instead, except in kind 5, which has no size
 * check and launches on the activity's own scope. Any other kind, including the 7 set by the view
 * constructor, passes a visible target view to a ViewVisibilityHandler and stays attached.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.scale
import base.BaseActivity
import com.telrenix.photoeditor.R
import dialogs.CustomToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import views.ViewVisibilityHandler

/**
 * Callers must pair each kind with its activity type and data: kinds 0 and 2 to 6 expect a Bitmap
 * and kind 1 a String path, and a mismatch throws ClassCastException inside onLayoutChange.
 */
class ToolLayoutChangeListener : View.OnLayoutChangeListener {
    /**
     * Selects the branch taken in onLayoutChange; it is never changed after construction.
     */
    @JvmField
    val kind: Int

    /**
     * Typed as KeyEvent.Callback because both Activity and View implement it, so one field can
     * hold either the tool activity or the watched view.
     */
    @JvmField
    val target: KeyEvent.Callback

    /**
     * Holds the Bitmap, image path or ViewVisibilityHandler that the chosen branch casts it to.
     */
    @JvmField
    val data: Any?

    constructor(activity: BaseActivity, data: Any?, kind: Int) {
        // The kind must match the activity class its branch casts target to, for example 3 with
        // NeonToolActivity.
        this.kind = kind
        this.target = activity
        this.data = data
    }

    /**
     * Kind 7 matches none of the numbered branches, so listeners built here always take the else
     * path.
     */
    constructor(handler: ViewVisibilityHandler, view: View) {
        kind = 7
        data = handler
        target = view
    }

    /**
     * Only the view argument's current width and height are read; the new and old bounds passed in
     * are ignored.
     */
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        when (kind) {
            0 -> {
                val activity = target as BackgroundToolActivity
                // Removed before the size check, so even a zero-size layout is handled once and
                // later layout passes of this view no longer reach it.
                view.removeOnLayoutChangeListener(this)
                // bitmap.scale needs positive sizes, so an unmeasured view gets a toast instead of
                // scaling.
                if (view.width > 0 && view.height > 0) {
                    val bitmap = data as Bitmap
                    val w = view.width
                    val h = view.height
                    // The size is captured before launching, so the coroutine uses the values seen
                    // at this layout pass.
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            var targetWidth = w
                            var targetHeight = h
                            val origWidth = bitmap.width
                            val origHeight = bitmap.height
                            // Fits the bitmap inside w by h with its aspect ratio kept, using
                            // integer division; a landscape or square bitmap starts from the full
                            // view width.
                            if (origWidth >= origHeight) {
                                // Height the bitmap would have at full view width; for a 2000x1000
                                // bitmap in a 1080x1920 view this is 1000*1080/2000 = 540, at most
                                // 1920, so the target becomes 1080x540.
                                val ratio = origHeight * targetWidth / origWidth
                                // Too tall for the view, so the width shrinks instead: a 1200x1000
                                // bitmap in 1080x600 gives 900 > 600 and width 1080*600/900 = 720,
                                // so 720x600.
                                if (ratio > targetHeight) {
                                    targetWidth = targetWidth * targetHeight / ratio
                                } else {
                                    targetHeight = ratio
                                }
                            } else {
                                // Portrait case, mirrored from full view height: a 1000x2000
                                // bitmap in 1080x1920 gives 1000*1920/2000 = 960, at most 1080, so
                                // 960x1920.
                                val ratio = origWidth * targetHeight / origHeight
                                if (ratio > targetWidth) {
                                    targetHeight = targetHeight * targetWidth / ratio
                                } else {
                                    targetWidth = ratio
                                }
                            }
                            // The androidx scale extension wraps Bitmap.createScaledBitmap and
                            // filters by default.
                            val scaled = bitmap.scale(targetWidth, targetHeight)
                            activity.applyBitmap(scaled)
                        } catch (e: Exception) {
                            val value = activity.getString(R.string.error_msg_error_has_occurred)
                            Toast(activity).apply ui@{
                                duration = Toast.LENGTH_SHORT
                                setGravity(Gravity.CENTER, 0, 0)
                                val layoutInflater = activity.layoutInflater
                                val inflate = layoutInflater
                                    .inflate(R.layout.custom_toast,
                                        null as ViewGroup?)
                                CustomToast.show(inflate.findViewById<TextView>(
                                    R.id.text), value, this@ui,
                                    inflate)
                            }
                        }
                    }
                } else {
                    // The same centred custom toast as the error path, but with the unable-to-load
                    // message; nothing is scaled.
                    val value = activity.getString(R.string.msg_unable_to_load_image)
                    Toast(activity).apply ui@{
                        duration = Toast.LENGTH_SHORT
                        setGravity(Gravity.CENTER, 0, 0)
                        val layoutInflater = activity.layoutInflater
                        val inflate = layoutInflater
                            .inflate(R.layout.custom_toast,
                                null as ViewGroup?)
                        CustomToast.show(inflate.findViewById<TextView>(
                            R.id.text), value, this@ui,
                            inflate)
                    }
                }
            }

            1 -> {
                val activity = target as EraseToolActivity
                view.removeOnLayoutChangeListener(this)
                if (view.width > 0 && view.height > 0) {
                    // This kind carries an image path, not a bitmap. Loading and scaling are left
                    // to scaleBitmap.
                    val imagePath = data as String
                    val w = view.width
                    val h = view.height
                    // Only the measured size and the path are handed on; this branch itself
                    // decodes no bitmap.
                    CoroutineScope(Dispatchers.Main).launch {
                        activity.scaleBitmap(w, h, imagePath)
                    }
                } else {
                    val value = activity.getString(R.string.msg_unable_to_load_image)
                    Toast(activity).apply ui@{
                        duration = Toast.LENGTH_SHORT
                        setGravity(Gravity.CENTER, 0, 0)
                        val layoutInflater = activity.layoutInflater
                        val inflate = layoutInflater
                            .inflate(R.layout.custom_toast,
                                null as ViewGroup?)
                        CustomToast.show(inflate.findViewById<TextView>(
                            R.id.text), value, this@ui,
                            inflate)
                    }
                }
            }

            2 -> {
                val activity = target as MotionToolActivity
                view.removeOnLayoutChangeListener(this)
                if (view.width > 0 && view.height > 0) {
                    val bitmap = data as Bitmap
                    val w = view.width
                    val h = view.height
                    CoroutineScope(Dispatchers.Main).launch {
                        // motionScaleCoroutine returns a callable that is invoked with the
                        // launched coroutine's scope.
                        motionScaleCoroutine(bitmap, w, h, activity).invoke(this)
                    }
                } else {
                    val value = activity.getString(R.string.msg_unable_to_load_image)
                    Toast(activity).apply ui@{
                        duration = Toast.LENGTH_SHORT
                        setGravity(Gravity.CENTER, 0, 0)
                        val layoutInflater = activity.layoutInflater
                        val inflate = layoutInflater
                            .inflate(R.layout.custom_toast,
                                null as ViewGroup?)
                        CustomToast.show(inflate.findViewById<TextView>(
                            R.id.text), value, this@ui,
                            inflate)
                    }
                }
            }

            3 -> {
                val activity = target as NeonToolActivity
                view.removeOnLayoutChangeListener(this)
                if (view.width > 0 && view.height > 0) {
                    val bitmap = data as Bitmap
                    val w = view.width
                    val h = view.height
                    CoroutineScope(Dispatchers.Main).launch {
                        // Unlike kinds 2 and 4, scaling is a direct call on NeonScaleCoroutine
                        // rather than an object that is built and then invoked.
                        NeonScaleCoroutine.scaleAndApply(bitmap, w, h, activity)
                    }
                } else {
                    val value = activity.getString(R.string.msg_unable_to_load_image)
                    Toast(activity).apply ui@{
                        duration = Toast.LENGTH_SHORT
                        setGravity(Gravity.CENTER, 0, 0)
                        val layoutInflater = activity.layoutInflater
                        val inflate = layoutInflater
                            .inflate(R.layout.custom_toast,
                                null as ViewGroup?)
                        CustomToast.show(inflate.findViewById<TextView>(
                            R.id.text), value, this@ui,
                            inflate)
                    }
                }
            }

            4 -> {
                val activity = target as OverlayToolActivity
                view.removeOnLayoutChangeListener(this)
                if (view.width > 0 && view.height > 0) {
                    val bitmap = data as Bitmap
                    val w = view.width
                    val h = view.height
                    CoroutineScope(Dispatchers.Main).launch {
                        // Same pattern as kind 2: the object is built from the bitmap and size,
                        // then invoked with this scope.
                        OverlayScaleCoroutine(bitmap, w, h, activity).invoke(this)
                    }
                } else {
                    val value = activity.getString(R.string.msg_unable_to_load_image)
                    Toast(activity).apply ui@{
                        duration = Toast.LENGTH_SHORT
                        setGravity(Gravity.CENTER, 0, 0)
                        val layoutInflater = activity.layoutInflater
                        val inflate = layoutInflater
                            .inflate(R.layout.custom_toast,
                                null as ViewGroup?)
                        CustomToast.show(inflate.findViewById<TextView>(
                            R.id.text), value, this@ui,
                            inflate)
                    }
                }
            }

            5 -> {
                val activity = target as PaintToolActivity
                view.removeOnLayoutChangeListener(this)
                val bitmap = data as Bitmap
                // Runs on the activity's scope with the Default dispatcher and passes the view
                // itself rather than a captured width and height; no zero-size toast is shown
                // here.
                activity.scope.launch(Dispatchers.Default) {
                    paintLayoutCoroutine(view, bitmap, activity)
                }
            }

            6 -> {
                val activity = target as ProfileToolActivity
                view.removeOnLayoutChangeListener(this)
                if (view.width > 0 && view.height > 0) {
                    val bitmap = data as Bitmap
                    val w = view.width
                    val h = view.height
                    CoroutineScope(Dispatchers.Main).launch {
                        // scaleProfile gets the same measured size as the other activity kinds.
                        activity.scaleProfile(bitmap, w, h)
                    }
                } else {
                    val value = activity.getString(R.string.msg_unable_to_load_image)
                    Toast(activity).apply ui@{
                        duration = Toast.LENGTH_SHORT
                        setGravity(Gravity.CENTER, 0, 0)
                        val layoutInflater = activity.layoutInflater
                        val inflate = layoutInflater
                            .inflate(R.layout.custom_toast,
                                null as ViewGroup?)
                        CustomToast.show(inflate.findViewById<TextView>(
                            R.id.text), value, this@ui,
                            inflate)
                    }
                }
            }

            else -> {
                // Fallback for kind 7 and any unmatched kind: target is the view given at
                // construction, which may differ from the view argument.
                val targetView = target as View
                // Acts only while that view is visible; since this branch never removes the
                // listener, the check repeats on every later layout change.
                if (targetView.visibility == View.VISIBLE) {
                    val handler = data as ViewVisibilityHandler
                    handler.onVisible(targetView)
                }
            }
        }
    }
}
