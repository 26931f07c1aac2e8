package tasks

import android.view.View
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.delayedEraseSetup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Posted by a screen after its layout or image changed. Kind 16: the editor's progress overlay
 * gives way to the editor view, which is redrawn with its new image and stickers. Kind 19: the
 * erase screen prepares its image off the main thread and then builds the erase view.
 */
class ActivityTask(val activity: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            19 -> {
                val eraseActivity = activity as EraseToolActivity
                eraseActivity.launch(Dispatchers.Default) { eraseActivity.delayedEraseSetup() }
            }
            else -> {
                val binding = (activity as EditorImageActivity).binding
                binding.progressLayout.visibility = View.GONE
                binding.editorView.visibility = View.VISIBLE
                binding.editorView.invalidate()
            }
        }
    }
}
