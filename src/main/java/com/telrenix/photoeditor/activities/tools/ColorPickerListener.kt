/*
 * Applies a picked colour to one of two swatches on the ratio tool screen, chosen by mode: 0
 * drives colorSelected and previewSelected, and any other value drives backgroundSelect.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ColorItem
import app.editor.adapter.ColorPickColorListener
import android.view.View
import com.telrenix.photoeditor.databinding.ActivityRatioToolBinding

class ColorPickerListener(private val binding: ActivityRatioToolBinding, private val mode: Int) : ColorPickColorListener {
    override fun applyColor(clr: ColorItem, position: Int) {
        when (mode) {
            0 -> {
                // Palette position 0 is treated as no colour: the swatch is set to 0, which is
                // fully transparent ARGB, and the preview marker is shown instead.
                if (position == 0) {
                    binding.colorSelected.setBackgroundColor(0)
                    binding.previewSelected.visibility = View.VISIBLE
                } else {
                    binding.colorSelected.setBackgroundColor(clr.color)
                    binding.previewSelected.visibility = View.GONE
                }
            }

            else -> if (position == 0) {
                binding.backgroundSelect.setBackgroundColor(0)
                binding.backgroundSelect.setPadding(0, 0, 0, 0)
            } else {
                binding.backgroundSelect.setBackgroundColor(clr.color)
                // The 10px padding is only present while a real colour is set, and it is reset to
                // 0 for position 0.
                binding.backgroundSelect.setPadding(10, 10, 10, 10)
            }
        }
    }
}
