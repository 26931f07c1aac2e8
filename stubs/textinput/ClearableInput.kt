// Stand-in for material TextInputLayout's end-icon delegates: clear text (ClearableInput), a reset (InputResetter), the password toggle (PasswordToggleField).
package textinput

import android.widget.EditText

open class ClearableInput(@JvmField val editText: EditText?) {
    open fun onCleared() {}
}

interface InputResetter {
    fun reset()
}

open class PasswordToggleField(@JvmField val passwordView: EditText?) {
    open fun refresh() {}
}
