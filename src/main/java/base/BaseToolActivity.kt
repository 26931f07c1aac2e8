package base

/**
 * Base of the tool screens opened from the editor.
 */
open class BaseToolActivity : BaseActivity()
