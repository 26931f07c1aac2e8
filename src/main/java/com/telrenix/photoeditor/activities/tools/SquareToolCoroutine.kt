package com.telrenix.photoeditor.activities.tools

fun SplashSquareToolActivity.squareToolCoroutine() {
    // Posted so it runs after layout, once the view has measured its size.
    binding!!.squareImageView.post(
        Runnable {
            val width = binding?.squareImageView?.width
            val height = binding?.squareImageView?.height
            val bitmap = SquareImage.getSquareBitmap(resultBitmap!!, width!!, height!!)
            binding?.squareImageView?.setImageBitmap(bitmap)
        }
    )
}
