/*
 * Shows the shared bitmap inside a preview frame whose size follows a chosen aspect ratio and
 * whose background is a blurred copy of the image, a tiled mosaic asset or a degrade asset.
 * onCreate sizes the frame to the whole window, attaches the option lists and seek bars, and blurs
 * the image once for the default background. onRatioSelected computes a new frame size, and
 * constrainPreview then pins the frame to all four sides of its parent. isStyleMode picks the
 * asset folder that onItemSelected reads from, and the continue menu item keeps a click counter in
 * shared preferences.
 */
package com.telrenix.photoeditor.activities.tools

import app.dispatch.MultiRoleDelegate
import app.editor.adapter.ContinueAction
import app.editor.adapter.EditorOptionsAdapter
import app.editor.adapter.AspectRatioCallback
import app.editor.adapter.ResourceListAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.window.layout.WindowMetricsCalculator
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.databinding.ActivityRatioToolBinding
import com.telrenix.photoeditor.model.AspectRatioModel
import imagefile.BitmapHelper
import listeners.OnItemSelectedListener
import app.tabs.ImageTools

class RatioToolActivity : BaseToolActivity(), OnItemSelectedListener, AspectRatioCallback {
    lateinit var binding: ActivityRatioToolBinding
    /**
     * Source for the blurred background; if it is null, the style image is set to null and shows
     * nothing.
     */
    var originalBitmap: Bitmap? = null
    val styleList = ArrayList<Any>()
    val degradeList = ArrayList<Any>()

    lateinit var onBackCallback: ScreenBackCallback
    lateinit var resourceListAdapter: ResourceListAdapter

    /**
     * Selects mosaic assets when true and degrade assets when false; in both modes position 0
     * restores the blurred image.
     */
    var isStyleMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRatioToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        originalBitmap = BitmapHelper.sharedBitmap()

        val styleAdapter = EditorOptionsAdapter(this, true)
        styleAdapter.entries = this
        binding.styleList.adapter = styleAdapter

        binding.colorList.setHasFixedSize(true)

        binding.colorList.adapter = EditorOptionsAdapter(this, ImageTools.buildToolModels(
            this, R.array.colors_hex, R.array.color_names), MultiRoleDelegate(this, 15))

        val previewBitmap = BitmapHelper.sharedBitmap()
        binding.imageView.setImageBitmap(previewBitmap)
        binding.imageView.adjustViewBounds = true

        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
        val windowSize = Point(metrics.bounds.width(), metrics.bounds.height())

        // Until a ratio is picked, the frame is as large as the whole window.
        val previewLayoutParams = ConstraintLayout.LayoutParams(windowSize.x, windowSize.y)
        binding.preview.layoutParams = previewLayoutParams
        constrainPreview(binding.preview.id, binding.layout.id)

        // The blur strength is read from the blur seek bar's position at creation time.
        val blurredBackground = originalBitmap?.let {
            ImageTools.blurBitmap(it, binding.blurSeekBar.progress.toFloat())
        }
        binding.styleImage.setImageBitmap(blurredBackground)

        val styleSeekBarListener = SeekBarListener(3, SizeSeekHandler(binding, 1))
        binding.styleSeekBar.setOnSeekBarChangeListener(styleSeekBarListener)

        val blurSeekBarListener = SeekBarListener(3, RatioBlurListener(binding, this))
        binding.blurSeekBar.setOnSeekBarChangeListener(blurSeekBarListener)

        onBackCallback = ScreenBackCallback(this, 23)
        onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.continue_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.itemContinue -> {
                val proceedAction = ContinueAction(this, 18)

                // An interstitial is shown on every third continue click
                val prefs = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                // The counter only takes the values 0 to 2: a stored 0 becomes 1 and 1 becomes 2,
                // and both continue at once, while a stored 2 wraps to 0 and shows the ad.
                val updatedCount = (prefs.getInt("key_click_counter", 0) + 1) % 3

                prefs.edit().putInt("key_click_counter", updatedCount).apply()

                // apply() updates the in-memory preferences before it returns, so this read
                // already sees the value written just above.
                val freshPrefs = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                if (freshPrefs.getInt("key_click_counter", 0) == 0) {
                    // The continue action is handed to the ad callback rather than invoked here.
                    InterstitialAdManager.showInterstitial(this,
                        AdDismissCallback(proceedAction, 19)
                    )
                } else {
                    proceedAction.invoke()
                }
            }

            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onItemSelected(position: Int) {
        val style = binding.styleImage
        val preview = binding.preview

        if (isStyleMode) {
            if (position == 0) {
                preview.setBackgroundColor(Color.TRANSPARENT)
                style.isVisible = true
            } else {
                // The position becomes part of the asset name, so position 3 loads
                // "mosaic/style_3.webp". REPEAT tiling lets a small pattern fill the whole frame.
                val bitmap = BitmapHelper.decodeAsset(this, "mosaic/style_$position.webp")
                val drawable = BitmapDrawable(resources, bitmap)
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                binding.preview.background = drawable
                binding.styleImage.isGone = true
            }
        } else {
            if (position == 0) {
                preview.setBackgroundColor(Color.TRANSPARENT)
                style.isVisible = true
            } else {
                // The degrade asset is not tiled, so it is drawn once across the preview's bounds.
                val bitmap = BitmapHelper.decodeAsset(this, "degrade/degrade_$position.webp")
                val drawable = BitmapDrawable(resources, bitmap)
                binding.preview.background = drawable
                binding.styleImage.isGone = true
            }
        }
    }

    /**
     * Connecting all four sides of the view to the parent centres it in the parent at its
     * layout-param size.
     */
    fun constrainPreview(viewId: Int, parentId: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.layout)
        constraintSet.connect(viewId, ConstraintSet.START, parentId, ConstraintSet.START)
        constraintSet.connect(viewId, ConstraintSet.TOP, parentId, ConstraintSet.TOP)
        constraintSet.connect(viewId, ConstraintSet.END, parentId, ConstraintSet.END)
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, parentId, ConstraintSet.BOTTOM)
        constraintSet.applyTo(binding.layout)
        binding.layout.setConstraintSet(null)
        binding.layout.requestLayout()
    }

    /**
     * Picks the largest frame of the ratio that fits the window width and the layout height;
     * ratio.ratio is used as width divided by height. With a 1080 px wide window and a 1600 px
     * layout, ratio 0.75 gives a width of 1200, which is too wide, so the size is 1080 by 1440.
     * Ratio 1.5 gives 1080 by 720. Ratio 1.0 on a 900 px layout gives a height of 1080, which is
     * too tall, so the size is 900 by 900. If the layout has not been measured yet, its height is
     * 0, and either branch gives a 0 by 0 frame.
     */
    override fun onRatioSelected(ratio: AspectRatioModel) {
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
        val windowSize = Point(metrics.bounds.width(), metrics.bounds.height())

        val layoutHeight = binding.layout.height
        val targetSize: IntArray

        if (ratio.height > ratio.width) {
            val calculatedWidth = (ratio.ratio * layoutHeight).toInt()

            if (calculatedWidth < windowSize.x) {
                targetSize = intArrayOf(calculatedWidth, layoutHeight)
            } else {
                targetSize = intArrayOf(windowSize.x, (windowSize.x / ratio.ratio).toInt())
            }
        } else {
            val calculatedHeight = (windowSize.x / ratio.ratio).toInt()

            if (calculatedHeight > layoutHeight) {
                targetSize = intArrayOf((ratio.ratio * layoutHeight).toInt(), layoutHeight)
            } else {
                targetSize = intArrayOf(windowSize.x, calculatedHeight)
            }
        }

        val params = ConstraintLayout.LayoutParams(targetSize[0], targetSize[1])
        binding.preview.layoutParams = params
        constrainPreview(binding.preview.id, binding.layout.id)
    }

    companion object {
        const val DEFAULT_SELECTION = 0
    }
}
