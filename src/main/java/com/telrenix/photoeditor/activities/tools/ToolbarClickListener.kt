package com.telrenix.photoeditor.activities.tools

import android.view.View
import com.telrenix.photoeditor.databinding.ActivityCropperToolBinding

/**
 * The crop screen's image buttons: action 0 rotates left, 1 rotates right, 2 flips horizontally,
 * 3 flips vertically. The crop window follows the image.
 */
class ToolbarClickListener(val binding: ActivityCropperToolBinding, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> binding.cropImageView.rotateImage(-90)
            1 -> binding.cropImageView.rotateImage(90)
            2 -> binding.cropImageView.flipImageHorizontally()
            else -> binding.cropImageView.flipImageVertically()
        }
    }
}
