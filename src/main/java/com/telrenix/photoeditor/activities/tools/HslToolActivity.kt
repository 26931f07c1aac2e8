/*
 * Shows the shared bitmap together with three arc seek bars for hue, saturation and lightness.
 * Each bar ranges from -100 to 100 and starts at 0. One MultiRoleDelegate instance listens to all
 * three bars, and HslCheckedListener reacts to the channel radio group, so any adjustment of the
 * image happens in those listeners rather than here. The done item uses the same stored
 * three-click interstitial counter as the other tool screens.
 */
package com.telrenix.photoeditor.activities.tools

import app.dispatch.MultiRoleDelegate
import app.editor.adapter.ContinueAction
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityHslToolBinding
import imagefile.BitmapHelper

class HslToolActivity : BaseToolActivity() {
    lateinit var binding: ActivityHslToolBinding

    var originalBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate binding
        binding = ActivityHslToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        // Display the original bitmap
        binding.imageViewPreview.setImageBitmap(BitmapHelper.sharedBitmap())

        // Seekbars initialization + callbacks
        val seekBars = listOf(
            binding.hueSeekbar, binding.saturationSeekbar, binding.lightnessSeekbar
        )

        for (arc in seekBars) {
            arc.setRange(-100, 100)
            // Each bar starts at 0, the midpoint of its range.
            arc.setValue(INITIAL_VALUE.toFloat())
        }

        val arcChangeListener = MultiRoleDelegate(this, 10)
        binding.hueSeekbar.setOnSeekChangeListener(arcChangeListener)
        binding.saturationSeekbar.setOnSeekChangeListener(arcChangeListener)
        binding.lightnessSeekbar.setOnSeekChangeListener(arcChangeListener)

        binding.radioGroupChannel.setOnCheckedChangeListener(HslCheckedListener(this))

        // Added without a lifecycle owner, so this callback stays registered until something
        // removes it.
        val backPressedCallback = ScreenBackCallback(this, 14)
        onBackPressedDispatcher.addCallback(backPressedCallback)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.saving_handler, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The home button finishes at once and does not pass through the registered back
                // callback.
                finish()
                true
            }

            R.id.menu_done -> {
                val continueAction = ContinueAction(this, 10)
                val sharedPreferences = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                // A stored 2 wraps to (2 + 1) % 3 = 0 and shows the ad; 0 or 1 just advance and
                // continue.
                val clickCounter = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
                sharedPreferences.edit().putInt("key_click_counter", clickCounter).apply()
                // An interstitial is shown on every third click
                if (getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE).getInt("key_click_counter", 0) == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(continueAction, 11))
                } else {
                    continueAction.invoke()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object{
        const val INITIAL_VALUE = 0
    }
}
