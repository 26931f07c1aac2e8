/*
 * Each callback casts target to the screen that its kind names and applies the bar's value there.
 * Most kinds act on every progress change, including changes made in code, since fromUser is never
 * checked. Kinds 2, 3 and 4 do their heavier work in onStopTrackingTouch, once the drag ends. Kind
 * 2 uses both callbacks: it updates its label while dragging and recompresses on release. Any kind
 * outside 0 to 7 is treated as the profile tool.
 */
package com.telrenix.photoeditor.activities.screens

import android.view.View
import android.widget.SeekBar
import colors.ColorFilters
import com.telrenix.photoeditor.activities.tools.BlurSquareToolActivity
import com.telrenix.photoeditor.activities.tools.recompressCoroutine
import com.telrenix.photoeditor.activities.tools.CompressToolActivity
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.FilterToolActivity
import com.telrenix.photoeditor.activities.tools.FrameToolActivity
import com.telrenix.photoeditor.activities.tools.OverlayToolActivity
import com.telrenix.photoeditor.activities.tools.ProfileToolActivity
import kotlinx.coroutines.launch

// One seek bar listener shared by several screens; kind selects the screen behind target.
class SeekBarDispatcher(
    val target: Any,
    val kind: Int,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> {
                val editor = target as EditorImageActivity
                val sticker = editor.binding.editorView.handlingSticker
                // With no sticker selected, only the redraw happens; when there is one, its alpha
                // is set to the raw progress.
                if (sticker != null) sticker.setAlpha(progress)
                editor.binding.editorView.invalidate()
            }

            1 -> (target as BlurSquareToolActivity).applyBlurFilter()

            2 -> {
                val activity = target as CompressToolActivity
                val binding = activity.binding!!
                // Only the quality bar updates the label; any other bar sharing this listener
                // changes nothing here.
                if (seekBar === binding.qualitySeekBar) {
                    activity.binding!!.compressValue.setText(progress.toString())
                }
            }

            3, 4 -> Unit

            5 -> {
                val activity = target as FrameToolActivity
                // Progress is shifted down by 100 before the filter is built, so 40 gives -60 and
                // 100 gives 0.
                val value = if (progress == 100) 0 else progress - 100
                activity.binding.frameImage.colorFilter = ColorFilters.adjustmentFilter(value.toFloat())
            }

            6 -> (target as (Int) -> Unit).invoke(progress)

            7 -> {
                val activity = target as OverlayToolActivity
                // Progress is used directly as the image alpha, which ImageView takes in the 0 to
                // 255 range.
                activity.binding.overlayImage.imageAlpha = progress
            }

            else -> {
                // Any kind outside 0 to 7 lands here, and only the frame bar changes the filter,
                // with the same minus-100 shift as kind 5.
                val activity = target as ProfileToolActivity
                val binding = activity.binding
                if (seekBar === binding.frameSeekBar) {
                    val value = if (progress == 100) 0f else (progress - 100).toFloat()
                    binding.frameImage.colorFilter = ColorFilters.adjustmentFilter(value)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (kind) {
            2 -> {
                val activity = target as CompressToolActivity
                val file = activity.cacheFile
                if (file != null) {
                    val binding = activity.binding!!
                    binding.progressBar.visibility = View.VISIBLE
                    // Compression runs once per drag end rather than on each step, and the loading
                    // view is shown before it starts. It starts again from the picked image, so
                    // qualities do not add up. With no cache file (no preview yet), nothing happens.
                    activity.recompressCoroutine(activity.imageFile!!)
                }
            }

            3 -> {
                val activity = target as EraseToolActivity
                // The threshold is offset by 10 from the bar's value, so progress 0 gives 10 and
                // 50 gives 60.
                activity.eraseView.setThreshold(seekBar.progress + 10)
            }

            4 -> {
                val seekLevel = seekBar.progress
                val activity = target as FilterToolActivity
                // Progress is scaled to a fraction, so 75 becomes 0.75.
                activity.initLookupFilter(0.01f * seekLevel)
            }
        }
    }
}
