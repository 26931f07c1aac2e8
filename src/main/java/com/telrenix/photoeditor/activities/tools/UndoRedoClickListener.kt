/*
 * Moves a mosaic stroke between the view's undo and redo stacks on each click and redraws the
 * view.
 */
package com.telrenix.photoeditor.activities.tools

import android.view.View

class UndoRedoClickListener(val activity: MosaicToolActivity, val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // Action 0 undoes and any other value redoes. When the source stack is empty, nothing
        // changes and no redraw happens.
        when (action) {
            0 -> { // Undo
                val binding = activity.binding
                val mosaicView = binding.mosaicView
                val undoStack = mosaicView.undoStack
                if (undoStack.isNotEmpty()) {
                    val last = undoStack.pop()
                    mosaicView.redoStack.push(last)
                    // Taking the stroke out of the drawn list is what hides it on the next draw. A
                    // redo pushes it back onto both strokes and undoStack.
                    mosaicView.strokes.remove(last)
                    mosaicView.invalidate()
                }
                undoStack.isEmpty()
            }
            else -> { // Redo
                val binding = activity.binding
                val mosaicView = binding.mosaicView
                val redoStack = mosaicView.redoStack
                if (redoStack.isNotEmpty()) {
                    val next = redoStack.pop()
                    mosaicView.strokes.push(next)
                    mosaicView.undoStack.push(next)
                    mosaicView.invalidate()
                }
                redoStack.isEmpty()
            }
        }
    }
}
