/*
 * Passing true registers the callback as enabled, so while it is attached it takes every back
 * press. Screens also call handleOnBackPressed directly from the up arrow, so both paths act the
 * same.
 */
package base

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.telrenix.photoeditor.activities.screens.EditorImageActivity

/**
 * Back callback of each screen; kind says which: 1 editor, 2 home, 3 my creations, 5 and up the
 * tools. handleOnBackPressed() runs the screen's back behaviour, remove() detaches the callback.
 */
class ScreenBackCallback(val activity: ComponentActivity, val kind: Int) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        when (kind) {
            // The cast holds only when kind 1 is paired with an EditorImageActivity; any other
            // activity throws ClassCastException here.
            1 -> (activity as EditorImageActivity).handleBackPress()
            // The other screens close, a tool without handing a result back.
            else -> activity.finish()
        }
    }
}
