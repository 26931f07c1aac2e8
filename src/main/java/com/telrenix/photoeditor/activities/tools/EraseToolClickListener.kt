/*
 * Handles taps on the erase tool's buttons, choosing the action by the index i. Index 0 steps back
 * through the erase view's history, 1 steps forward, 2 commits with true, and any other value
 * commits with false.
 */
package com.telrenix.photoeditor.activities.tools

import android.view.View

class EraseToolClickListener (val activity: EraseToolActivity, val i: Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (i) {
            0 -> {
                activity.eraseView.apply {
                    setDrawing(false)
                    setImageBitmap(originalBitmap)
                    history.size
                    // Each undo lowers the index by one. From 0 it goes to -1, where this check
                    // stops any further undo, although drawing is still switched off and the
                    // original bitmap is still shown.
                    if (historyIndex >= 0) {
                        historyIndex--
                        redraw()
                        history.size
                    }
                }
            }
            1 -> {
                activity.eraseView.apply {
                    setDrawing(false)
                    history.size
                    history.size
                    // Redo moves forward only while a later history entry exists. For example,
                    // index 1 with three entries goes to 2, but index 2 with three entries does
                    // nothing.
                    if (historyIndex + 1 < history.size) {
                        setImageBitmap(originalBitmap)
                        historyIndex++
                        redraw()
                        history.size
                    }
                }
            }
            2 -> {
                activity.eraseView.apply {
                    commit(true)
                }
            }
            else -> {

                activity.eraseView.apply {
                    commit(false)
                }

            }
        }
    }
}
