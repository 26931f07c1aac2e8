/*
 * Gives every screen an action bar with an up arrow; initScreen only calls setupToolbar.
 */
package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen: the theme's action bar with an up arrow, which each screen handles as
 * android.R.id.home.
 */
open class BaseActivity : AppCompatActivity() {

    fun setupToolbar() {
        // The safe call skips screens whose theme has no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun initScreen() {
        setupToolbar()
    }
}
