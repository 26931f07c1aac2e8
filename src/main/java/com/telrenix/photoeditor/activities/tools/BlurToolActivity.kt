/*
 * Runs the blur brush screen. onCreate stores the layout's BlurView and seek bar in
 * companion-object fields, loads the shared source bitmap, builds a blurred copy of it once, and
 * fills a horizontal list of blur options. Other code such as applyBlur reaches the view, slider
 * and bitmaps through the companion, so onCreate must run before applyBlur, and these fields
 * outlive any single activity instance. Saving runs a ContinueAction, and on every third save an
 * interstitial is shown first, counted in shared preferences.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.window.layout.WindowMetricsCalculator
import app.dispatch.MultiRoleDelegate
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityBlurToolBinding
import com.telrenix.photoeditor.editor.blur.BlurView
import com.telrenix.photoeditor.views.SeekbarView
import app.editor.adapter.ContinueAction
import app.editor.adapter.EditorOptionsAdapter
import app.tabs.ImageTools
import imagefile.BitmapHelper

class BlurToolActivity : BaseToolActivity() {

    lateinit var binding: ActivityBlurToolBinding

    lateinit var onBackCallback: ScreenBackCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBlurToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()

        // These are the bounds of the current window, not the full display, so a split-screen
        // window gives a smaller width. Only the width is kept, in screenWidth.
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
        screenWidth = metrics.bounds.width()
        metrics.bounds.height()
        blurView = binding.blurView
        sourceBitmap = BitmapHelper.sharedBitmap()
        seekBar = binding.seekbar
        // The slider starts at the view's current radius, so the two agree before the first drag.
        seekBar.setRange(0, 200)
        seekBar.value = blurView.brushRadius
        // The blurred copy is built once from the shared bitmap, with blurView.opacity as the
        // second argument to blurBitmap. Later slider moves change only brushRadius, so this copy
        // is never rebuilt here.
        blurredBitmap = ImageTools.blurBitmap(sourceBitmap, blurView.opacity)
        blurView.prepare()
        seekBar.setOnSeekChangeListener { value, _ ->
            blurView.brushRadius = value
        }
        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            this,
            androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false
        )
        binding.recyclerView.layoutManager = layoutManager
        // Lets RecyclerView skip re-measuring itself when adapter items change.
        binding.recyclerView.setHasFixedSize(true)

        val adapter = EditorOptionsAdapter(
            this,
            ImageTools.buildToolModels(
                this,
                R.array.blur_options_icons,
                R.array.blur_options_names
            ),
            MultiRoleDelegate(this, 8)
        )
        binding.recyclerView.adapter = adapter
        // The callback is registered with this activity as lifecycle owner, so the dispatcher
        // removes it when the activity is destroyed.
        onBackCallback = ScreenBackCallback(this, 8)
        onBackPressedDispatcher.addCallback(this, onBackCallback)
    }


    companion object {

        var blurredBitmap: Bitmap? = null

        var sourceBitmap: Bitmap? = null

        lateinit var seekBar: SeekbarView

        lateinit var blurView: BlurView

        var screenWidth: Int = 0

        /**
         * Points the view at a new bitmap. It copies the current matrix into matrixValues and
         * replaces the paint's shader with a CLAMP BitmapShader over originalBitmap. CLAMP
         * stretches the edge pixels for strokes past the bitmap instead of tiling it. The view is
         * refreshed before the coloring flag is set. It needs blurView already set by onCreate.
         */
        fun applyBlur(
            activity: BlurToolActivity,
            bitmap: Bitmap,
            coloring: Boolean
        ) {
            blurView.originalBitmap = bitmap
            val view = blurView
            view.matrix.getValues(view.matrixValues)
            val target = blurView
            val shader = BitmapShader(
                target.originalBitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
            target.drawPaint.shader = shader
            target.refresh()
            blurView.coloring = coloring
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tool, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Toolbar up finishes at once rather than going through onBackCallback.
                finish()
                true
            }

            R.id.action_save -> {
                val proceedWithSaving = ContinueAction(this, 5)

                // An interstitial is shown on every third save
                val prefs = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                var clickCount = prefs.getInt("key_click_counter", 0)

                // The counter cycles through 0, 1 and 2. A stored 2 gives (2 + 1) % 3 = 0, so the
                // ad branch runs. A stored 0 or 1 gives 1 or 2, and saving goes ahead at once.
                clickCount = (clickCount + 1) % 3

                prefs.edit().putInt("key_click_counter", clickCount).apply()

                // apply() updates the in-memory preferences immediately, so this read already
                // returns the value just written, although the disk write finishes later.
                clickCount = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                    .getInt("key_click_counter", 0)
                if (clickCount == 0) {
                    InterstitialAdManager.showInterstitial(
                        this,
                        AdDismissCallback(proceedWithSaving, 5)
                    )
                } else {
                    // With no ad due, the continuation runs directly. Otherwise AdDismissCallback
                    // carries it.
                    proceedWithSaving()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
