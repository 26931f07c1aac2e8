/*
 * Shows a bitmap in a GPU preview and lets the user layer tone adjustments on it. buildConfig
 * pairs eight adjustment filters with eight display models in matching order. setupRecyclerView
 * shows the models in a horizontal tool list and routes taps to a listener that holds both lists.
 * Each confirmed filter goes through updateFilterGroup, which keeps one built filter per id and
 * rebuilds the whole chain for the preview. Saving updates a counter kept in shared preferences,
 * so that an interstitial comes before every third save.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.EditingToolsAdapter
import app.editor.adapter.ContinueAction
import adjustments.AdjustmentFilter
import adjustments.AdjustmentRange
import base.BaseToolActivity
import base.ScreenBackCallback
import configs.AdjustmentConfig
import imagefile.BitmapHelper
import listeners.AdjustmentItemListener
import app.adjust.AdjustmentFragment
import touch.ToolTouchListener
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityAdjustmentToolBinding
import com.telrenix.photoeditor.model.AdjustmentModel
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

class AdjustmentToolActivity : BaseToolActivity() {

    val brightnessFilter = GPUImageBrightnessFilter(0.0f)
    lateinit var adjustmentAdapter: EditingToolsAdapter
    /**
     * Never changed in place; updateFilterGroup swaps in a new group on every change, so it always
     * matches appliedFilterValues at that moment.
     */
    var filterGroup = GPUImageFilterGroup()
    /**
     * Parallel to appliedFilterValues: the same index pairs an adjustment id with its built
     * filter. Each id appears at most once, so the chain order is the order in which each
     * adjustment was first applied.
     */
    val appliedFilterIds = ArrayList<Int>()
    val appliedFilterValues = ArrayList<GPUImageFilter>()
    var backPressedCallback: ScreenBackCallback? = null

    lateinit var binding: ActivityAdjustmentToolBinding
    lateinit var sliderController: AdjustmentFragment

    /**
     * The binding must be inflated before loadImage and setupRecyclerView, because both reach
     * views through it. Any exception during setup shows its message in a toast and closes the
     * screen instead of leaving a half-built editor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAdjustmentToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        try {
            Photify.sharedBitmap
            loadImage(BitmapHelper.sharedBitmap())
            buildConfig()
            setupRecyclerView()

            val touchView = binding.touchView
            touchView.isClickable = true
            touchView.isFocusable = true

            touchView.setOnTouchListener(ToolTouchListener(this, 1))

            // Kept in a field so that onDestroy can unregister it from the dispatcher.
            backPressedCallback = ScreenBackCallback(this, 5)
            backPressedCallback?.let { onBackPressedDispatcher.addCallback(this@AdjustmentToolActivity, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "An error occurred: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Each call builds new filter and model instances. The list position, not the AdjustmentFilter
     * id, links a model to its filter: exposure has id 1 but sits at index 0 in both lists. Each
     * filter gets one label per range.
     */
    fun buildConfig(): AdjustmentConfig {
        val exposureValues = listOf(
            AdjustmentRange(
                currentValue = -0.6F, defaultValue = 0.0F, rightValue = 0.6F,
                offset = -50F, factor = 50F
            )
        )
        val exposureFilter = AdjustmentFilter(1).apply {
            getString(2131951682)
            filter = GPUImageExposureFilter()
            labels = ArrayList(listOf(getString(2131951682)))
            ranges = exposureValues.toList()
        }

        val contrastValues = listOf(
            AdjustmentRange(
                currentValue = 0.5F, defaultValue = 1.0F, rightValue = 1.7F,
                offset = -50F, factor = 50F
            )
        )
        val contrastFilter = AdjustmentFilter(0).apply {
            resources.getString(2131951720)
            filter = GPUImageContrastFilter()
            labels = ArrayList(listOf(resources.getString(2131951720)))
            ranges = contrastValues.toList()
        }

        val saturationValues = listOf(
            AdjustmentRange(
                currentValue = 0.0F, defaultValue = 1.0F, rightValue = 1.7F,
                offset = -50F, factor = 50F
            )
        )
        val saturationFilter = AdjustmentFilter(4).apply {
            getString(2131951969)
            filter = GPUImageSaturationFilter()
            labels = ArrayList(listOf(getString(2131951969)))
            ranges = saturationValues.toList()
        }

        // Two ranges, paired in order with the two labels set below. Keep the label count equal to
        // the range count when editing.
        val whiteBalanceValues = listOf(
            AdjustmentRange(
                currentValue = 3600F,
                defaultValue = 5550F,
                rightValue = 12000F,
                offset = -50F,
                factor = 50F
            ), AdjustmentRange(
                currentValue = -100F, defaultValue = 0F, rightValue = 100F,
                offset = -50F, factor = 50F
            )
        )
        val whiteBalanceFilter = AdjustmentFilter(7).apply {
            getString(2131952003)
            filter = GPUImageWhiteBalanceFilter()
            labels = ArrayList(listOf(getString(2131951991), getString(2131951995)))
            ranges = whiteBalanceValues.toList()
        }

        val vibranceValues = listOf(
            AdjustmentRange(
                currentValue = -0.5F, defaultValue = 0F, rightValue = 1F,
                offset = -50F, factor = 50F
            )
        )
        val vibranceFilter = AdjustmentFilter(6).apply {
            getString(2131952001)
            filter = GPUImageVibranceFilter()
            labels = ArrayList(listOf(getString(2131952001)))
            ranges = vibranceValues.toList()
        }

        // Two ranges, each matched in order to one of the two labels on the highlight filter.
        val highlightsValues = listOf(
            AdjustmentRange(
                currentValue = 1F, defaultValue = 1F, rightValue = -0.5F,
                offset = 0F, factor = 100F
            ), AdjustmentRange(
                currentValue = 0F, defaultValue = 0F, rightValue = 1.5F,
                offset = 0F, factor = 100F
            )
        )
        val highlightsFilter = AdjustmentFilter(2).apply {
            getString(2131951770)
            filter = GPUImageHighlightShadowFilter()
            labels = ArrayList(listOf(getString(2131951770), getString(2131951978)))
            ranges = highlightsValues.toList()
        }

        val hueValues = listOf(
            AdjustmentRange(
                currentValue = 0F, defaultValue = 0F, rightValue = 355F,
                offset = 0F, factor = 100F
            )
        )
        val hueFilter = AdjustmentFilter(3).apply {
            getString(2131951779)
            filter = GPUImageHueFilter()
            labels = ArrayList(listOf(getString(2131951779)))
            ranges = hueValues.toList()
        }

        val sharpenValues = listOf(
            AdjustmentRange(
                currentValue = 0F,
                defaultValue = 0F,
                rightValue = 1.5F,
                offset = 0F,
                factor = 100F
            )
        )
        val sharpenFilter = AdjustmentFilter(5).apply {
            getString(2131951980)
            filter = GPUImageSharpenFilter()
            labels = ArrayList(listOf(getString(2131951980)))
            ranges = sharpenValues.toList()
        }

        // This order must stay aligned with the models list below, because the click listener is
        // given both lists and a tapped position refers to both.
        val filters = arrayListOf<AdjustmentFilter>(
            exposureFilter, contrastFilter, saturationFilter, whiteBalanceFilter, vibranceFilter, highlightsFilter,
            hueFilter, sharpenFilter
        )

        val exposureModel = AdjustmentModel(2131230926, resources.getString(2131951682))
        val contrastModel = AdjustmentModel(2131230941, resources.getString(2131951720))
        val saturationModel = AdjustmentModel(2131231002, resources.getString(2131951969))
        val whiteBalanceModel = AdjustmentModel(2131231019, resources.getString(2131952003))
        val vibranceModel = AdjustmentModel(2131231017, resources.getString(2131952001))
        val highlightsModel = AdjustmentModel(2131231006, resources.getString(2131951978))
        val hueModel = AdjustmentModel(2131230960, resources.getString(2131951779))
        val sharpenModel = AdjustmentModel(2131231009, resources.getString(2131951980))

        val models = listOf(
            exposureModel, contrastModel, saturationModel, whiteBalanceModel,
            vibranceModel, highlightsModel, hueModel, sharpenModel
            )

        return AdjustmentConfig(filters, models)
    }

    /**
     * The view's ratio is set from the bitmap before the image goes in. For example, 4000×3000
     * gives 1.333. CENTER_INSIDE keeps the whole picture visible inside that frame.
     */
    fun loadImage(bitmap: Bitmap) {
        val ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
        binding.gpuImageView.setRatio(ratio)
        binding.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
        binding.gpuImageView.setImage(bitmap)
    }

    fun setupRecyclerView() {
        val config = buildConfig()
        val filters = config.filters
        val models = config.models

        // The same models and filters lists go to the listener, and the models list also goes to
        // the adapter. Tapped adapter positions therefore index both lists consistently.
        val clickListener = AdjustmentItemListener(this, AdjustmentItemClickListener(this, models, filters))

        adjustmentAdapter = EditingToolsAdapter(models)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = adjustmentAdapter
            addOnItemTouchListener(clickListener)
        }
    }

    /**
     * Replaces the adjustment's earlier entry if it has one, and appends otherwise. For example,
     * applying exposure (id 1) and then contrast (id 0) gives ids [1, 0]. Adjusting exposure again
     * rebuilds index 0, and the chain stays exposure then contrast.
     */
    fun updateFilterGroup(currentFilter: AdjustmentFilter) {
        val indexInList = appliedFilterIds.indexOf(currentFilter.id)

        if (indexInList != -1) {
            appliedFilterValues[indexInList] = currentFilter.buildFilter()
        } else {
            appliedFilterIds.add(currentFilter.id)
            appliedFilterValues.add(currentFilter.buildFilter())
        }

        // The group is rebuilt from every stored filter, so the preview shows all applied
        // adjustments together, not only the latest one.
        filterGroup = GPUImageFilterGroup(appliedFilterValues)
        binding.gpuImageView.setFilter(filterGroup)
    }

    /**
     * Commits the current adjustment to the chain, then brings the tool list back and removes the
     * slider fragment.
     */
    fun showSliderFor(currentFilter: AdjustmentFilter) {
        updateFilterGroup(currentFilter)
        binding.recyclerView.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().remove(sliderController).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up/home button leaves without saving.
            android.R.id.home -> {
                finish()
                true
            }
            R.id.save -> {
                val saveAction = ContinueAction(this,2)
                val sharedPreferences = getSharedPreferences("photo_editor_app", MODE_PRIVATE)
                val previousClickCount = sharedPreferences.getInt("key_click_counter", 0)

                // The counter cycles 0, 1, 2. For example, a stored 2 becomes (2 + 1) % 3 = 0,
                // which triggers the interstitial.
                val currentClickCount = (previousClickCount + 1) % 3
                sharedPreferences.edit().putInt("key_click_counter", currentClickCount).apply()

                // SharedPreferences.apply updates the in-memory values at once, so this read
                // already sees the count written just above.
                if (getSharedPreferences("photo_editor_app", MODE_PRIVATE)
                        .getInt("key_click_counter", 0) == 0
                ) {
                    val interstitialAds = InterstitialAdManager.interstitialAds
                    // The save is not run here; it is handed to the dismiss callback and runs
                    // after the ad closes.
                    InterstitialAdManager.showInterstitial(
                        this,
                        AdDismissCallback(saveAction, 2)
                    )
                } else {
                    // On the two saves out of every three that show no ad, the save runs at once.
                    saveAction.invoke()
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Drops the preview's bitmap, unregisters the back callback and detaches the adapter, so these
     * objects no longer keep references once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.gpuImageView.setImage(null as Bitmap?)
        backPressedCallback?.remove()
        binding.recyclerView.adapter = null
    }
}
