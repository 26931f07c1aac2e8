/*
 * Posts to the background image view, then fills it with a square bitmap made from greyBitmap,
 * sized to the view's current width and height.
 */
package com.telrenix.photoeditor.activities.tools

fun SplashSquareToolActivity.squareToolCoroutine() {
    binding!!.backgroundImage.post(
        Runnable {
            val width = binding?.backgroundImage?.width
            val height = binding?.backgroundImage?.height
            val bitmap = SquareImage.getSquareBitmap(greyBitmap!!, width!!, height!!)
            binding?.backgroundImage?.setImageBitmap(bitmap)
        }
    )
}
