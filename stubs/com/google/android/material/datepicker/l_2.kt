// Stand-in for a material date picker internal under its obfuscated name (h: the action its click runs).
package com.google.android.material.datepicker

open class l_2 {
    open fun h() {}
}
