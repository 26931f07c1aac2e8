/*
 * Sets up a mosaic editor in which the shared bitmap is shown both in the mosaic view and as the
 * untouched original, with a texture image used as the mosaic item. A list of 30 style names
 * drives texture choice through onItemSelected: position 0 opens the gallery picker, and any other
 * position loads the matching asset. The seek bar and the undo/redo buttons route to handlers
 * built with fixed codes. Done bumps a shared-preferences counter modulo 3 and, whenever it wraps
 * to 0, shows an interstitial before ContinueAction runs.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ResourceListAdapter
import app.dispatch.CallbackDispatcher
import app.editor.adapter.ContinueAction
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.activities.screens.SeekBarDispatcher
import com.telrenix.photoeditor.databinding.ActivityMosaicToolBinding
import imagefile.BitmapHelper
import listeners.OnItemSelectedListener
import java.util.Locale

class MosaicToolActivity : BaseToolActivity(), OnItemSelectedListener {

    lateinit var binding: ActivityMosaicToolBinding
    var effectBitmap: Bitmap? = null
    private lateinit var resourceListAdapter: ResourceListAdapter
    private val styleNames = ArrayList<String>()

    // Gallery picker launcher: the picked image, fitted into 200 x 200, becomes the mosaic item
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 11))

    // ==========================================
    // ## Main Lifecycle
    // ==========================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMosaicToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set up the toolbar
        setupToolbar()

        // Fix RTL Buttons
        val currentLang = Locale.getDefault().language
        // Only language codes starting with "ar" get the swapped arrow drawables, so the undo and
        // redo icons point the right way in right-to-left layouts.
        if (currentLang.startsWith("ar")) {
            binding.redoButton.setImageResource(R.drawable.right_icon)
            binding.undoButton.setImageResource(R.drawable.left_icon)
        } else {
            binding.redoButton.setImageResource(R.drawable.left_icon)
            binding.undoButton.setImageResource(R.drawable.right_icon)
        }

        // effectBitmap holds the same bitmap that is passed to both image views below.
        effectBitmap = BitmapHelper.sharedBitmap()

        binding.mosaicView.setImageBitmap(BitmapHelper.sharedBitmap())

        // Set a default mosaic style
        val defaultMosaic = BitmapHelper.decodeAsset(this, "mosaic/style_1.webp")
        // style_1 is applied up front, so a texture is in place before the user picks one.
        binding.mosaicView.setMosaicItem(defaultMosaic)

        binding.originalImageView.setImageBitmap(BitmapHelper.sharedBitmap())

        // SeekBar & Undo/Redo Setup
        binding.seekBar.setOnSeekBarChangeListener(seekBarListener())
        binding.redoButton.setOnClickListener(UndoRedoClickListener(this, 1))
        binding.undoButton.setOnClickListener(UndoRedoClickListener(this, 0))

        // Style names style_1 .. style_30
        val size = 30
        // The range is inclusive, so names run from style_1 to style_30.
        for (i in 1..size) {
            styleNames.add("style_$i")
        }

        resourceListAdapter = ResourceListAdapter(
            this, R.drawable.icon_gallery, false, this
        )
        resourceListAdapter.setItems(styleNames)

        binding.styleList.adapter = resourceListAdapter
        // Marks the first entry as selected when the list first appears.
        resourceListAdapter.setSelectedIndex(0)

        // The callback is tied to this activity's lifecycle, so the dispatcher drops it when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, ScreenBackCallback(this, 16))
    }

    // ==========================================
    // ## Top Menu (Check Icon) Logic
    // ==========================================
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_text_tool, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button closes the screen directly and skips the back callback
                // registered in onCreate.
                finish()
                true
            }

            R.id.action_done -> {
                // Saves the mosaic image for the editor and finishes
                val onFinished = ContinueAction(this, 11)
                // Every third click shows an interstitial before finishing
                val editor = getSharedPreferences("photo_editor_app", MODE_PRIVATE)
                // The counter cycles 0, 1, 2, 0. For example, a stored 2 becomes (2 + 1) % 3 = 0.
                val newCount = (editor.getInt("key_click_counter", 0) + 1) % 3
                editor.edit().putInt("key_click_counter", newCount).apply()
                // apply() updates the in-memory preferences at once, so this read returns
                // newCount.
                val updatedClickCount =
                    getSharedPreferences("photo_editor_app", MODE_PRIVATE)
                        .getInt(
                            "key_click_counter", 0
                        )
                // A value of 0 means this is every third Done, so the ad runs first and onFinished
                // is called through the dismiss callback.
                if (updatedClickCount == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(onFinished, 12))
                } else {
                    onFinished()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    // ==========================================
    // ## Event Handlers
    // ==========================================
    private fun seekBarListener(): SeekBarDispatcher {
        return SeekBarDispatcher(SizeSeekHandler(this, 0), 6)
    }

    override fun onItemSelected(position: Int) {
        try {
            if (position == DEFAULT_INDEX) {
                val intent = Intent(Intent.ACTION_PICK).setType("image/*")
                pickImageLauncher.launch(intent)
            } else {
                // The position goes straight into the asset path, so position 5 loads
                // "mosaic/style_5.webp".
                val resource = BitmapHelper.decodeAsset(this, "mosaic/style_$position.webp")
                binding.mosaicView.setMosaicItem(resource)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    companion object {
        /**
         * Position 0 is reserved for the gallery picker rather than a bundled style.
         */
        const val DEFAULT_INDEX = 0
    }
}
