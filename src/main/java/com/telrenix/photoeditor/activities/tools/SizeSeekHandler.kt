package com.telrenix.photoeditor.activities.tools

import com.telrenix.photoeditor.databinding.ActivityRatioToolBinding

// Seek bar value handler shared by the tools; kind selects the tool behind target.
class SizeSeekHandler(val target: Any, val kind: Int) : (Int) -> Unit {

    override fun invoke(progress: Int) {
        when (kind) {
            // Mosaic: the brush size, previewed as a ring in the middle of the image
            0 -> (target as MosaicToolActivity).binding.mosaicView.setSize(progress)
            // Ratio: the size of the framed picture in the preview, in percent
            1 -> with((target as ActivityRatioToolBinding).backgroundSelect) {
                scaleX = progress / 100f
                scaleY = progress / 100f
            }
        }
    }
}
