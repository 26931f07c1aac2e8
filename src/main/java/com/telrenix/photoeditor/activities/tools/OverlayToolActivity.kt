/*
 * Runs the Overlay tool screen. The shared photo is fitted into the preview, and an overlay from
 * the list or the gallery is blended onto a copy of it in the selected tab's mode. The copy is
 * shown over the plain photo. photoBitmap and overlayBitmap arrive separately, and each arrival
 * calls updateOverlay, which waits until both exist. Save counts taps in shared preferences to
 * decide whether an interstitial plays before ContinueAction runs.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.BlendModeCompat as BlendMode
import androidx.core.graphics.PaintCompat
import app.dispatch.CallbackDispatcher
import app.editor.adapter.ResourceListAdapter
import app.editor.adapter.ContinueAction
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.activities.screens.SeekBarDispatcher
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityOverlayToolBinding
import imagefile.BitmapHelper
import listeners.OnItemSelectedListener

/**
 * Overlay tool: an overlay (blend/blend_N.webp, or an image from the gallery at list index 0) is
 * blended over the photo in the mode of the selected tab; the seek bar sets its opacity.
 */
class OverlayToolActivity : BaseToolActivity(), OnItemSelectedListener {

    companion object {
        /**
         * The list position that opens the gallery instead of loading an asset.
         */
        const val DEFAULT_VALUE = 0
    }

    lateinit var binding: ActivityOverlayToolBinding
    /**
     * Starts as SCREEN. updateOverlay reads it on every call, so a change takes effect at the next
     * redraw.
     */
    var currentBlendMode: BlendMode = BlendMode.SCREEN

    // The photo fitted into the preview, and the overlay blended over it
    private var photoBitmap: Bitmap? = null
    /**
     * Null until an overlay is chosen; updateOverlay returns early while either bitmap is null.
     */
    private var overlayBitmap: Bitmap? = null
    /**
     * Names for the adapter only; onItemSelected builds the asset path from the position, not from
     * these strings.
     */
    private val blendNames = ArrayList<Any>()
    private lateinit var resourceListAdapter: ResourceListAdapter
    /**
     * Registered while the activity is constructed, because registerForActivityResult must be
     * called before the activity is started.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 14))
    /**
     * Assigned in onCreate; the up arrow in onOptionsItemSelected reads it.
     */
    private lateinit var onBackPressedCallback: ScreenBackCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOverlayToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Shows the up arrow, which onOptionsItemSelected treats as back.
        setupToolbar()

        // The photo is fitted into the preview area once that has been measured
        binding.previewArea.addOnLayoutChangeListener(ToolLayoutChangeListener(this, BitmapHelper.sharedBitmap(), 4))

        // One tab per blend mode, in the order OverlayTabListener reads the positions
        for (title in resources.getStringArray(R.array.blend_modes)) {
            binding.tabBlend.addTab(binding.tabBlend.newTab().setText(title))
        }
        binding.tabBlend.addOnTabSelectedListener(OverlayTabListener(this))
        binding.opacitySeekBar.setOnSeekBarChangeListener(SeekBarDispatcher(this, 7))

        // Thirty overlays, blend_1 to blend_30, after the gallery entry at index 0
        for (index in 1..30) {
            blendNames.add("blend_$index")
        }
        // This activity is passed as the listener, so a tap on a cell reaches onItemSelected
        // below.
        resourceListAdapter = ResourceListAdapter(this, R.drawable.ic_blank, false, this)
        resourceListAdapter.setItems(blendNames)
        binding.overlayList.adapter = resourceListAdapter

        // Kind 19 falls into ScreenBackCallback's else branch, so back finishes the screen without
        // saving.
        onBackPressedCallback = ScreenBackCallback(this, 19)
        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onItemSelected(position: Int) {
        if (position == DEFAULT_VALUE) {
            // Index 0 picks the overlay from the gallery; CallbackDispatcher kind 14 hands it to
            // loadBitmap
            pickImageLauncher.launch(Intent(Intent.ACTION_PICK).setType("image/*"))
        } else {
            // For example, position 7 loads blend/blend_7.webp, so positions 1..30 match the
            // thirty names.
            loadBitmap(BitmapHelper.decodeAsset(this, "blend/blend_$position.webp"))
        }
    }

    /** Shows the photo fitted by OverlayScaleCoroutine and sizes the overlay to it. */
    fun onBitmapScaled(bitmap: Bitmap) {
        photoBitmap = bitmap
        binding.photoImage.setImageBitmap(bitmap)
        // The container takes the bitmap's exact pixel size, centred, so the overlay image lines
        // up with the photo.
        binding.imageContainer.layoutParams =
            FrameLayout.LayoutParams(bitmap.width, bitmap.height, Gravity.CENTER)
        // The overlay may have arrived first; this draws it now.
        updateOverlay()
    }

    /** Takes a new overlay. */
    fun loadBitmap(bitmap: Bitmap) {
        overlayBitmap = bitmap
        updateOverlay()
    }

    /**
     * Blends the overlay, stretched over the photo, into a copy of the photo in the current mode.
     * The result lies over the plain photo, so its alpha (the seek bar) is the overlay's opacity.
     */
    fun updateOverlay() {
        val photo = photoBitmap ?: return
        val overlay = overlayBitmap ?: return
        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap. The photo
        // itself stays untouched, so every new blend starts from the plain photo.
        val blended = photo.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        PaintCompat.setBlendMode(paint, currentBlendMode)
        // A null source rect takes the whole overlay, and the destination is the full copy, so the
        // overlay is stretched even when the two aspect ratios differ.
        Canvas(blended).drawBitmap(overlay, null, Rect(0, 0, blended.width, blended.height), paint)
        binding.overlayImage.setImageBitmap(blended)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.saveonly_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow runs the same behaviour as the system back press.
                onBackPressedCallback.handleOnBackPressed()
                true
            }

            R.id.save -> {
                val continueAction = ContinueAction(this, 14)
                // Every third save across the tools shows an interstitial first
                val sharedPreferences = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                // Worked through: a stored 0 becomes 1, with no ad; 1 becomes 2, with no ad; 2
                // becomes 0, and the ad plays. The counter lives in preferences, so it carries
                // across screens and launches.
                val clickCounter = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
                // Stored before the ad decision, so the tap is counted even if the screen is left
                // while the ad shows.
                sharedPreferences.edit().putInt("key_click_counter", clickCounter).apply()
                if (clickCounter == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(continueAction, 15))
                } else {
                    // Without an ad, ContinueAction runs at once; otherwise it is handed to
                    // AdDismissCallback kind 15.
                    continueAction.invoke()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
