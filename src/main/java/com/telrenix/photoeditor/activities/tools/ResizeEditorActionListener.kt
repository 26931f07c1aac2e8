/*
 * Hides the soft keyboard when the Done action fires on a resize size field. Mode 0 takes the
 * window token from heightInput and any other mode takes it from widthInput; binding must be
 * non-null.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

class ResizeEditorActionListener(private val activity: ResizeToolActivity, private val mode: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean = when (mode) {
        0 -> {
            // Returning true marks Done as handled; any other action returns false, so the default
            // handling runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val field = activity.binding!!.heightInput
                ((activity.getSystemService(Context.INPUT_METHOD_SERVICE)) as? InputMethodManager)?.hideSoftInputFromWindow(
                    field.windowToken,
                    0
                )
                // True is returned even when the service lookup does not yield an
                // InputMethodManager and the keyboard call is skipped.
                true
            } else {
                false
            }
        }

        else -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val field = activity.binding!!.widthInput
                ((activity.getSystemService(Context.INPUT_METHOD_SERVICE)) as? InputMethodManager)?.hideSoftInputFromWindow(
                    field.windowToken,
                    0
                )
                true
            } else {
                false
            }
        }
    }
}
