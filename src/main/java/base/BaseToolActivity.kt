package base

/**
 * Base of the tool screens opened from the editor.
 */
open class BaseToolActivity : BaseActivity() {
    /** Who opened the screen: the intent's "open" extra ("Home", "Neon", "Cutout"…). */
    val origin: String?
        get() = intent.getStringExtra("open")
}
