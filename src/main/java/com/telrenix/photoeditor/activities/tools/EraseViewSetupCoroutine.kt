/*
 * Builds the erase screen after preparation. On failure it shows a custom toast and closes the
 * activity. Otherwise it creates an EraseView on the source bitmap and renders two padded copies
 * of maskSourceBitmap. The untinted copy, scaled to the view size, becomes the repeating
 * tileShader stored on EraseToolActivity. The green-tinted copy goes into a hidden ImageView. The
 * seek bars are then reset to match the view.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.editor.EraseView
import dialogs.CustomToast
import views.SizeUtils

internal suspend fun EraseToolActivity.eraseViewSetup() {
    binding.loadingView.visibility = View.GONE
    // delayedEraseSetup sets setupFailed when there is no source bitmap or preparation threw. Here it
    // means failure, so show the error and close.
    if (setupFailed) {
        val text = getString(R.string.something_went_wrong_please_try_again_later)
        val toast = Toast(this)
        toast.duration = Toast.LENGTH_SHORT
        // 17 is Gravity.CENTER, so the toast appears in the middle of the screen.
        toast.setGravity(17, 0, 0)
        val layoutInflate = layoutInflater.inflate(R.layout.custom_toast, null as ViewGroup?)
        CustomToast.show(layoutInflate.findViewById(R.id.text) as TextView, text, toast, layoutInflate)
        finish()
        return
    }
    eraseView = EraseView(this)
    val imageView = ImageView(this)
    eraseView.setImageBitmap(EraseToolActivity.sourceBitmap)
    eraseView.invalidate()
    eraseView.touchEnabled = true
    eraseView.setOnTouchListener(eraseView)
    eraseView.mode = 1
    eraseView.invalidate()
    // This is non-null when reached through delayedEraseSetup, because a null source sets setupFailed
    // and returns above.
    val bitmap = EraseToolActivity.sourceBitmap!!
    // Bitmap.config can be null, and ARGB_8888 is used in that case.
    val config = bitmap.config ?: Bitmap.Config.ARGB_8888
    val paint = Paint()
    paint.color = -16711936
    // Alpha 80 out of 255 leaves the green overlay mostly see-through.
    paint.alpha = 80
    val pad = SizeUtils.dpToPx(this, 42)
    val padFloat = pad.toFloat()
    val doublePad = pad * 2
    // Preview: padded source image with a translucent green tint over it
    val bitmapCreateBitmap = Bitmap.createBitmap(EraseToolActivity.imageWidth + doublePad, EraseToolActivity.imageHeight + doublePad, config)
    Canvas(bitmapCreateBitmap).run {
        drawColor(0)
        val bitmap2 = EraseToolActivity.maskSourceBitmap
        // When maskSourceBitmap is null, this bitmap stays a blank transparent frame and gets no
        // tint.
        if (bitmap2 != null) {
            drawBitmap(bitmap2, padFloat, padFloat, null)
            drawRect(padFloat, padFloat, EraseToolActivity.imageWidth + padFloat, EraseToolActivity.imageHeight + padFloat, paint)
        }
    }
    // Shader source: the same padded image without the tint
    val bitmapCreateBitmap2 = Bitmap.createBitmap(EraseToolActivity.imageWidth + doublePad, EraseToolActivity.imageHeight + doublePad, config)
    Canvas(bitmapCreateBitmap2).run {
        drawColor(0)
        val bitmap3 = EraseToolActivity.maskSourceBitmap
        if (bitmap3 != null) {
            drawBitmap(bitmap3, padFloat, padFloat, null)
        }
    }
    // REPEAT tiles the padded image past its bounds in both directions.
    EraseToolActivity.tileShader = BitmapShader(
        SizeUtils.scaleToFit(bitmapCreateBitmap2, viewWidth, viewHeight),
        Shader.TileMode.REPEAT,
        Shader.TileMode.REPEAT
    )
    imageView.setImageBitmap(SizeUtils.scaleToFit(bitmapCreateBitmap, viewWidth, viewHeight))
    binding.run {
        // Adding 150 inverts EraseSeekHandler's progress - 150 mapping, so the bar shows the
        // view's current offset.
        eraseOffsetSeekBar.progress = eraseView.offset + 150
        brushSizeSeekBar.progress = 18
        thresholdSeekBar.progress = 20
    }
    val containerFrame = binding.imageContainer
    // Clearing the container first avoids stacking views from an earlier setup, and resetting the
    // scale undoes any previous zoom.
    containerFrame.removeAllViews()
    containerFrame.scaleX = 1.0f
    containerFrame.scaleY = 1.0f
    containerFrame.addView(imageView)
    containerFrame.addView(eraseView)
    eraseView.invalidate()
    // The tinted ImageView is added below eraseView but hidden, so only eraseView is visible.
    imageView.visibility = View.GONE
    EraseToolActivity.sourceBitmap?.recycle()
}
