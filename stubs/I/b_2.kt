// Stand-in for androidx.core's ResourcesCompat.FontCallback under its obfuscated name (j: the font was retrieved).
package I

open class b_2 {
    open fun j(typeface: android.graphics.Typeface) {}
}
