package com.telrenix.photoeditor.activities.tools

import android.text.Editable
import android.text.TextWatcher
import texttool.TextToolFragment

class ToolTextWatcher(
    @JvmField val owner: Any,
    @JvmField val kind: Int
) : TextWatcher {
    /**
     * Kind 0 stores the typed number in heightValue and kind 1 in widthValue. Empty text leaves
     * the previous value unchanged; a number too long for an Int counts as the largest one.
     */
    override fun afterTextChanged(editable: Editable) {
        if (kind == 0) {
            if (editable.length > 0) {
                (owner as ResizeToolActivity).heightValue =
                    editable.toString().toIntOrNull() ?: Int.MAX_VALUE
            }
            return
        }
        if (kind == 1) {
            if (editable.length > 0) {
                (owner as ResizeToolActivity).widthValue =
                    editable.toString().toIntOrNull() ?: Int.MAX_VALUE
            }
        }
    }

    override fun beforeTextChanged(
        sequence: CharSequence, i: Int,
        i2: Int, i3: Int
    ) {
    }

    override fun onTextChanged(sequence: CharSequence, i: Int, i2: Int, i3: Int) {
        // Any other kind mirrors each change into the fragment's preview text and its text
        // model.
        if (kind != 0 && kind != 1) {
            val fragment = owner as TextToolFragment
            fragment.binding.vColorPreview.text = sequence.toString()
            fragment.textData().text = sequence.toString()
        }
    }
}
