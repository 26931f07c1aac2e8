/*
 * Adapts SeekBar events to a single Int callback, forwarding every progress value whatever the
 * mode and whether or not the user caused it.
 */
package com.telrenix.photoeditor.activities.tools

import android.widget.SeekBar

class SeekBarListener(private val mode: Int, private val listener: Function1<Int, Unit>) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (mode) {
            0 -> {
                listener(progress)
            }
            1 -> {
                listener(progress)
            }
            2 -> {
                listener(progress)
            }
            else -> {
                listener(progress)
            }
        }
    }

    /**
     * Touch start and stop are ignored, and only progress changes reach the callback.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
