/*
 * Renders the editor view into a full-size ARGB bitmap and crops it to the smallest rectangle
 * holding every non-transparent pixel. Four scans find the left, top, right and bottom edges in
 * that order, and each later scan is narrowed by the bounds already found.
 */
package com.telrenix.photoeditor.activities.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CropBitmapJob(private val activity: EditorImageActivity) {
    /**
     * suspendCoroutine runs the block at once on the calling thread and resumes once at the end,
     * so the whole render and scan finish before run returns.
     */
    suspend fun run(): Bitmap = suspendCoroutine { continuation ->
        val editView = activity.binding.editorView

        val fullBitmap =
            Bitmap.createBitmap(editView.width, editView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(fullBitmap)
        editView.draw(canvas)

        var maxX = fullBitmap.width
        var maxY = fullBitmap.height

        val pixels = IntArray(fullBitmap.width * fullBitmap.height)
        fullBitmap.getPixels(pixels, 0, fullBitmap.width, 0, 0, fullBitmap.width, fullBitmap.height)

        // Leftmost column holding a visible pixel, 0 if none
        var minX = 0
        findLeft@ for (x in 0 until fullBitmap.width) {
            for (y in 0 until fullBitmap.height) {
                // Any pixel value other than zero counts, so a pixel with zero alpha but leftover
                // colour bits still widens the box.
                if (pixels[fullBitmap.width * y + x] != Color.TRANSPARENT) {
                    minX = x
                    break@findLeft
                }
            }
        }

        // Topmost row holding a visible pixel, 0 if none
        var minY = 0
        findTop@ for (y in 0 until fullBitmap.height) {
            // Starting at minX is enough because every column left of it was found fully
            // transparent.
            for (x in minX until fullBitmap.width) {
                if (pixels[fullBitmap.width * y + x] != Color.TRANSPARENT) {
                    minY = y
                    break@findTop
                }
            }
        }

        // One past the rightmost column holding a visible pixel, bitmap width if none
        findRight@ for (x in fullBitmap.width - 1 downTo minX) {
            for (y in fullBitmap.height - 1 downTo minY) {
                if (pixels[fullBitmap.width * y + x] != Color.TRANSPARENT) {
                    maxX = x + 1
                    break@findRight
                }
            }
        }

        // One past the bottommost row holding a visible pixel, bitmap height if none
        findBottom@ for (y in fullBitmap.height - 1 downTo minY) {
            for (x in fullBitmap.width - 1 downTo minX) {
                if (pixels[fullBitmap.width * y + x] != Color.TRANSPARENT) {
                    maxY = y + 1
                    break@findBottom
                }
            }
        }

        // Example: in a 10x10 render whose only visible pixels are at (3,4) and (6,7), the scans
        // give minX 3, minY 4, maxX 7 and maxY 8, so the crop is 4x4. A fully transparent render
        // keeps the whole bitmap.
        val croppedBitmap = Bitmap.createBitmap(
            fullBitmap, minX, minY, maxX - minX, maxY - minY
        )

        continuation.resume(croppedBitmap)
    }
}
