/*
 * Jumps the editor's main tool strip to one end by smooth scrolling. It reads the item count from
 * the adapter at click time.
 */
package com.telrenix.photoeditor.activities.screens

import android.view.View
import com.telrenix.photoeditor.databinding.ActivityEditorImageBinding

/**
 * The arrows beside the main tool strip: direction 0 scrolls it to its first tool, any other value
 * to its last one.
 */
class ToggleClickListener(
    val binding: ActivityEditorImageBinding,
    val direction: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val tools = binding.toolsRecycler
        // A missing adapter counts as empty, and an empty strip returns at once, since count - 1
        // would otherwise be -1.
        val count = tools.adapter?.itemCount ?: 0
        if (count == 0) return
        tools.smoothScrollToPosition(if (direction == 0) 0 else count - 1)
    }
}
