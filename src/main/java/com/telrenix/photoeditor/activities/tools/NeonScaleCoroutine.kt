/*
 * Fits a bitmap into the Neon preview size and hands the scaled copy to
 * NeonToolActivity.applyBitmap. Both steps sit in one try, so a failure in either shows a centred
 * custom toast instead.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R

object NeonScaleCoroutine {
    /**
     * Fits the bitmap inside viewW×viewH while keeping its aspect ratio, with integer division.
     * For example, 4000×3000 into 1080×1920 gives a height of 3000*1080/4000 = 810, so 1080×810.
     * For 2000×1000 into 1000×400, the height would be 500, which is more than 400, so the width
     * becomes 1000*400/500 = 800, giving 800×400.
     */
    fun scaleAndApply(
        bitmap: Bitmap,
        viewW: Int,
        viewH: Int,
        act: NeonToolActivity
    ) {
        try {
            // Starts from the full box; only one side is then reduced.
            var targetW = viewW
            var targetH = viewH
            val srcW = bitmap.width
            val srcH = bitmap.height

            // Вычисляем, как вписать srcW×srcH в viewW×viewH
            if (srcW >= srcH) {
                val hForFullWidth = srcH * targetW / srcW
                // With <=, an exact fit keeps the full width; equality gives the same size on
                // either path.
                if (hForFullWidth <= targetH) {
                    targetH = hForFullWidth
                } else {
                    targetW = targetW * targetH / hForFullWidth
                }
            } else {
                // Portrait case. 1000x2000 into 1080x1920 gives a width of 1000*1920/2000 = 960,
                // so 960x1920. Into 800x1920, 960 > 800, so the height becomes 1920*800/960 =
                // 1600, giving 800x1600.
                val wForFullHeight = srcW * targetH / srcH
                if (wForFullHeight <= targetW) {
                    targetW = wForFullHeight
                } else {
                    targetH = targetH * targetW / wForFullHeight
                }
            }

            // Создаём реально смасштабированный битмап
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true)
            // A zero source dimension or a zero result size throws and ends up in the catch below.
            NeonToolActivity.applyBitmap(act,scaledBitmap)
        } catch (e: Exception) {
            // Failures only show a centred custom toast; no preview is applied.
            val toastText = act.getString(R.string.error_during_resize_preview_image)

            val toast = Toast(act)
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.CENTER, 0, 0)
            val layout: View =
                act.layoutInflater.inflate(R.layout.custom_toast_view, null)
            val text: TextView = layout.findViewById(R.id.toastTextView)
            text.text = toastText
            toast.view = layout
            toast.show()
        }
    }
}
