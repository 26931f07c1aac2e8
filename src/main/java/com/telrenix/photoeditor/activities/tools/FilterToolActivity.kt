/*
 * Applies a lookup-table color filter to the shared bitmap from BitmapHelper and shows the result
 * in the preview. Choosing list item n decodes the asset filter/filter_n.webp as the lookup table,
 * and applyFilter runs it through GPUImage over the shared bitmap. Item 0 restores the unfiltered
 * image and disables the seek bar and the compare view. initLookupFilter swaps in a filter with a
 * new intensity and reapplies it, so a lookup bitmap has to be loaded first. The done menu item
 * advances a stored click counter and either shows an interstitial first or continues at once.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ResourceListAdapter
import app.editor.adapter.ContinueAction
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.activities.screens.SeekBarDispatcher
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityFilterToolBinding
import imagefile.BitmapHelper
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import listeners.OnItemSelectedListener
import touch.ToolTouchListener

class FilterToolActivity : BaseToolActivity(), OnItemSelectedListener {
    lateinit var binding: ActivityFilterToolBinding
    /**
     * Lookup-table bitmap of the selected filter. It stays null until an item other than 0 is
     * chosen, and applyFilter does not render without it.
     */
    var bitmap: Bitmap? = null
    /**
     * Starts at intensity 0.5 in onCreate and is replaced, not changed in place, by
     * initLookupFilter.
     */
    var lookupFilter: GPUImageLookupFilter? = null
    var gpuImage: GPUImage? = null

    //Adapter
    lateinit var resourceListAdapter: ResourceListAdapter
    val filterNames = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate view binding
        binding = ActivityFilterToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar() // from BaseToolActivity

        // Any failure while building the filter, listeners or list closes the screen instead of
        // leaving it half set up.
        try {
            lookupFilter = GPUImageLookupFilter(0.5F)
            gpuImage = GPUImage(this)

            binding.imageView.setImageBitmap(BitmapHelper.sharedBitmap())

            // Listeners
            setupListeners()

            // Adapter
            setupFilterList()


        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    //Setup Filter Adapter
    fun setupFilterList(){
        // Builds the names filter_1 to filter_25, numbered the same way as the asset names that
        // onItemSelected decodes.
        val totalItems = 25
        for (index in 1 .. totalItems) {
            filterNames.add("filter_$index")
        }
        resourceListAdapter = ResourceListAdapter(
            this, R.drawable.ic_filter_none, false, this
        )
        resourceListAdapter.setItems(filterNames)

        binding.filterList.adapter = resourceListAdapter
    }

    fun setupListeners(){
        binding.seekBar.setOnSeekBarChangeListener(SeekBarDispatcher(this, 4))

        binding.compareView.setOnTouchListener(ToolTouchListener(this, 2))

        val backPressedCallback = ScreenBackCallback(this, 12)
        onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    //Init LookUpFilter
    fun initLookupFilter(value:Float){
        // A fresh filter and a fresh GPUImage are built for each new intensity. The lookup bitmap
        // is attached again inside applyFilter.
        lookupFilter = GPUImageLookupFilter(value)

        gpuImage = GPUImage(this)

        applyFilter()
    }
    // Apply LookUpFilter
    fun applyFilter() {
        try {
            // Throwing here lands in the catch below, so before any filter is chosen the preview
            // keeps its current image.
            val localBitmap = bitmap
                ?: throw IllegalStateException("iBtm is null")

            // The selected asset serves as the lookup table, while the image being filtered is
            // always the shared bitmap. Because of this, switching filters replaces the effect
            // rather than stacking it.
            lookupFilter?.setBitmap(localBitmap)

            gpuImage?.setImage(BitmapHelper.sharedBitmap())
            gpuImage?.setFilter(lookupFilter)

            val processedBitmap = gpuImage?.bitmapWithFilterApplied
            binding.imageView.setImageBitmap(processedBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemSelected(selectedIndex: Int) {
        try {
            // Index 0 shows the unfiltered image
            if (selectedIndex == INITIAL_VALUE) {
                binding.seekBar.isEnabled = false

                binding.imageView.setImageBitmap(BitmapHelper.sharedBitmap())
                binding.compareView.visibility = View.GONE
            } else {
                binding.seekBar.isEnabled = true
                binding.compareView.visibility = View.VISIBLE
                // For example, index 7 decodes filter/filter_7.webp.
                val assetPath = "filter/filter_$selectedIndex.webp"
                bitmap = BitmapHelper.decodeAsset(this, assetPath)

                applyFilter()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.saving_handler, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops this activity's references to the GPU filter objects.
        gpuImage = null
        lookupFilter = null

        // чистим preview imageView
        binding.imageView.setImageDrawable(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.menu_done -> {
                val continueAction = ContinueAction(this, 8)
                val sharedPreferences = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                // The counter cycles 1, 2, 0. A stored 2 becomes (2 + 1) % 3 = 0, which triggers
                // the ad, while a stored 0 becomes 1 and continues directly.
                val clickCounter = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
                sharedPreferences.edit().putInt("key_click_counter", clickCounter).apply()
                // An interstitial is shown on every third click
                if (getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE).getInt("key_click_counter", 0) == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(continueAction, 9))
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
