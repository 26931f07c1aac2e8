/*
 * Fits the image at path into the given box for the erase tool and stores it as sourceBitmap. It
 * then builds the tiled background, the click listeners and the tool list. Any exception along the
 * way, from loading to setup, skips the remaining steps and shows the error toast instead.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.telrenix.photoeditor.R
import dialogs.CustomToast

internal suspend fun EraseToolActivity.scaleBitmap(width: Int, height: Int, path: String) {
    try {
        val loadedBitmap = loadBitmapFromPath(path)
        var finalWidth = width
        var finalHeight = height
        val iWidth = loadedBitmap.width
        val iHeight = loadedBitmap.height
        // Fit the image into width x height, keeping its aspect ratio
        if (iWidth >= iHeight) {
            // Integer division truncates. A 4000x3000 image in a 1000x1000 box gives 1000x750. In
            // a 1000x500 box, 750 > 500, so the width becomes 666.
            val scaledHeight = (iHeight * finalWidth) / iWidth
            if (scaledHeight > finalHeight) {
                finalWidth = (finalWidth * finalHeight) / scaledHeight
            } else {
                finalHeight = scaledHeight
            }
        } else {
            // Portrait case, mirroring the branch above. A 3000x4000 image in a 1000x1000 box
            // gives a width of 3000*1000/4000 = 750, so 750x1000. In a 500x1000 box, 750 > 500, so
            // the height becomes 1000*500/750 = 666, giving 500x666.
            val scaledWidth = (iWidth * finalHeight) / iHeight
            if (scaledWidth > finalWidth) {
                finalHeight = (finalHeight * finalWidth) / scaledWidth
            } else {
                finalWidth = scaledWidth
            }
        }
        // A very thin image can round a side to 0. Then createScaledBitmap throws and the error
        // toast shows.
        val scaled = Bitmap.createScaledBitmap(loadedBitmap, finalWidth, finalHeight, true)
        // Stored before the three setup calls, which run only once scaling has succeeded.
        EraseToolActivity.sourceBitmap = scaled
        setupTiledBackground()
        setupClickListeners()
        setupToolList()
    } catch (e: Exception) {
        // Any failure in loading or setup shows the toast, but the activity stays open.
        val text = getString(R.string.something_went_wrong_please_try_again_later)
        val toast = Toast(this)
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(17, 0, 0)
        // Inflated without a parent, so the root's own layout params are dropped.
        val layoutInflate = layoutInflater.inflate(R.layout.custom_toast, null as ViewGroup?)
        CustomToast.show(layoutInflate.findViewById(R.id.text) as TextView, text, toast, layoutInflate)
    }
}
