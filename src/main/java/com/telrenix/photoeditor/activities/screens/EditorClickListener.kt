/*
 * Handles the editor screen's clicks, with `action` choosing the behaviour: 0 opens the text
 * dialog, and any other value leaves the sticker or text editing mode. Both exits clear the
 * sticker being handled, lock the editor view, run `ShowEditorImageJob` on the main thread when
 * stickers exist, bring the tools list back and set the current tool to `NONE`. Every exit path
 * also resets the `removeAll` button label, even when the mode is neither sticker nor text.
 */
package com.telrenix.photoeditor.activities.screens

import android.view.View
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.model.EditingToolsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditorClickListener(
    val activity: EditorImageActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                activity.showTextDialog()
            }
            else -> {
                // Leaves the current editing mode and returns to the main panel.
                when (activity.currentMode) {
                    // In sticker mode only the top bar and the sticker panel are hidden.
                    EditorMode.STICKER -> {
                        activity.binding.editorView.handlingSticker = null
                        activity.binding.editorView.locked = true
                        // With no stickers placed there is nothing to show, so the job is not
                        // started.
                        if (!activity.binding.editorView.stickers.isEmpty()) {
                            CoroutineScope(Dispatchers.Main).launch {
                                ShowEditorImageJob(activity).run()
                            }
                        }
                        activity.binding.topBar.visibility = View.GONE
                        activity.binding.wStickers.visibility = View.GONE
                        activity.slideIn(activity.binding.toolsRecycler)
                        activity.scheduleRedraw()
                        activity.currentTool = EditingToolsModel.NONE
                    }
                    EditorMode.TEXT -> {
                        activity.binding.editorView.handlingSticker = null
                        activity.binding.editorView.locked = true

                        // Unlike sticker mode, this mode also hides the tool overlay and slides the top
                        // and bottom options out.
                        activity.binding.textLayout.visibility = View.GONE
                        if (!activity.binding.editorView.stickers.isEmpty()) {
                            CoroutineScope(Dispatchers.Main).launch {
                                ShowEditorImageJob(activity).run()
                            }
                        }
                        activity.scheduleRedraw()
                        activity.binding.topBar.visibility = View.GONE
                        // The top bar is set to `GONE` and then slid out, so the slide runs on a
                        // view that is already hidden.
                        activity.slideOut(activity.binding.topBar)
                        activity.slideOut(activity.binding.bottomBar)
                        activity.slideIn(activity.binding.toolsRecycler)
                        activity.currentTool = EditingToolsModel.NONE
                    }
                }
                // This runs after the mode branch, so it also happens in any other mode.
                activity.binding.removeAll.text = activity.getString(R.string.more)
            }
        }
    }
}
