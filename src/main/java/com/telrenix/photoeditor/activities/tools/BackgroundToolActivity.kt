/*
 * Fits a photo to the foreground canvas and shows it over a backdrop picked from a tabbed resource
 * list, the gallery or the erase screen. onCreate builds the tabs, fits the shared photo, wires
 * the listeners and fills the list, in that order. Every fitted bitmap goes through
 * displayBitmapWhenLaidOut, which waits for layout, and then applyBitmap. applyBitmap either hands
 * the result to backgroundApplyCoroutine or segments it into a body foreground. The fromGallery
 * flag, set just before each picker launch, decides both how a picked image is used and which of
 * these two branches applyBitmap takes.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ResourceListAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.scale
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.tabs.ScrollTabSyncListener
import app.tabs.ImageTools
import app.tabs.TabSelectScroller
import app.dispatch.CallbackDispatcher
import app.editor.adapter.ContinueAction
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import dialogs.ClickActionListener
import base.BaseToolActivity
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationScene
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityBackgroundToolBinding
import imagefile.BitmapHelper
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ImageTouchListener
import listeners.OnItemSelectedListener

/**
 * Background tool: the picked photo is fitted to the foreground canvas and then replaced by its
 * body-segmentation foreground, while the tab strip and resource list choose the backdrop shown in
 * the background view.
 */
class BackgroundToolActivity : BaseToolActivity(), OnItemSelectedListener {

    lateinit var binding: ActivityBackgroundToolBinding
    private lateinit var onBackCallback: OnBackPressedCallback
    private lateinit var resourceListAdapter: ResourceListAdapter
    private val resourceNames = arrayListOf<String>()
    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires.
     */
    val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                try {
                    // use closes the stream. A null stream or undecodable data gives a null
                    // bitmap, and the views stay as they were.
                    val picked = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                    if (picked != null) {
                        // fromGallery records which control opened the picker. The gallery button
                        // sends the result through fit-and-segment, while list entry 0 only sets
                        // the backdrop, unscaled.
                        if (fromGallery) displayBitmapWhenLaidOut(picked) else binding.imgBackground.setImageBitmap(picked)
                    }
                } catch (e: Exception) {
                    // A failure to open or decode is only printed, so the previous foreground and
                    // backdrop stay shown.
                    e.printStackTrace()
                }
            } else if (result.resultCode == Activity.RESULT_OK) {
                // The erase screen sends no picture back: its cut-out is in sharedBitmap
                CallbackDispatcher(this, 9).onActivityResult(result)
            }
        }

    private fun setupTabs() {
        setupToolbar()
        resources.getStringArray(R.array.category_tabs).forEach { label ->
            binding.h.addTab(binding.h.newTab().setText(label))
        }

        // binding.g is both the tab-synced list and the resource list adapter's host, so the
        // mapping indexes the same positions the adapter shows.
        val tabRecycler = binding.g
        // First resource position of each tab
        val mapping = intArrayOf(0, 4, 7, 13, 22, 59, 64, 69, 73, 93, 101, 107, 111, 123)
        // Orientation 0 is horizontal in LinearLayoutManager, so the resources scroll sideways
        // under the tabs.
        val manager = LinearLayoutManager(null, 0, false)
        tabRecycler.layoutManager = manager
        tabRecycler.setHasFixedSize(true)
        // The tab listener and the scroll listener get the same manager and mapping, so changing
        // the mapping changes both directions of the sync.
        binding.h.addOnTabSelectedListener(TabSelectScroller(manager, mapping))
        tabRecycler.addOnScrollListener(ScrollTabSyncListener(manager, mapping, binding.h))
    }

    private fun setupResourceList() {
        (1..123).forEach { entry -> resourceNames.add("bg_$entry") }
        resourceListAdapter = ResourceListAdapter(this, R.drawable.ic_blank, false, this)
        resourceListAdapter.setItems(resourceNames)
        binding.g.setAdapter(resourceListAdapter)
        // Index 1 is marked as selected, matching the first backdrop asset rather than entry 0,
        // which opens the picker.
        resourceListAdapter.setSelectedIndex(1)
    }

    private fun setupListeners() {
        binding.imgForeground.setOnTouchListener(ImageTouchListener(this))
        binding.eraseButton.setOnClickListener(ClickActionListener(this, 2))

        binding.e.setOnClickListener {
            try {
                // Must be set before launch, because the result callback reads it to choose
                // fit-and-segment over a plain backdrop.
                fromGallery = true
                val intent = Intent(Intent.ACTION_PICK).setType("image/*")
                pickImageLauncher.launch(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The toolbar home item also calls this callback, so both back paths end in finish().
        onBackCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onItemSelected(index: Int) {
        try {
            // Entry 0 is the gallery entry, and any other index maps directly to an asset; for
            // example, index 5 loads background/bg_5.webp.
            if (index == 0) {
                fromGallery = false
                val intent = Intent(Intent.ACTION_PICK).setType("image/*")
                pickImageLauncher.launch(intent)
            } else {
                val bitmap = BitmapHelper.decodeAsset(this, "background/bg_" + index + ".webp")
                binding.imgBackground.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackgroundToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // One try block covers all four steps, so a throw in setupTabs skips the photo, listeners
        // and list; onDestroy checks isInitialized for this reason.
        try {
            setupTabs()
            val photo = BitmapHelper.sharedBitmap()
            displayBitmapWhenLaidOut(photo)
            setupListeners()
            setupResourceList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_menu, menu)
        return true
    }

    /**
     * Holds the fitted, unsegmented bitmap from the latest applyBitmap call.
     */
    var bitmap: Bitmap? = null
    var fromGallery = false

    /**
     * Width and height are 0 until the first layout pass, so the call waits for one. The layout
     * listener (kind 0) removes itself and fits the bitmap to the laid-out size, so it fires once
     * per deferred bitmap.
     */
    private fun displayBitmapWhenLaidOut(source: Bitmap) {
        val canvas = binding.imgForeground
        // isLayoutRequested is also checked because a view can be laid out yet have a pending pass
        // that would change its size.
        if (canvas.isLaidOut && !canvas.isLayoutRequested) {
            val w = canvas.width
            val h = canvas.height
            if (w > 0 && h > 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    // Scale to fit inside the canvas, keeping the aspect ratio
                    val scaled = if (w.toFloat() / source.width < h.toFloat() / source.height) {
                        source.scale(w, (w.toFloat() / source.width * source.height).toInt())
                    } else {
                        source.scale((h.toFloat() / source.height * source.width).toInt(), h)
                    }
                    applyBitmap(scaled)
                }
            } else {
                // A canvas that was laid out with zero width or height cannot be fitted. The user
                // gets a toast and the bitmap is dropped, not deferred.
                val msg = getString(R.string.try_again_later)
                val toast = Toast(this).apply {
                    duration = Toast.LENGTH_SHORT
                    setGravity(17, 0, 0)
                }
                val toastView = layoutInflater.inflate(R.layout.custom_toast_layout, null)
                toastView.findViewById<TextView>(R.id.tvToast).text = msg
                toast.view = toastView
                toast.show()
            }
        } else {
            canvas.addOnLayoutChangeListener(ToolLayoutChangeListener(this, source, 0))
        }
    }

    fun applyBitmap(result: Bitmap) {
        bitmap = result
        binding.imgForeground.setImageBitmap(result)
        // The container b is sized to the fitted bitmap's pixel size, so it matches the foreground
        // image exactly.
        val params = LinearLayout.LayoutParams(result.width, result.height)
        binding.b.setLayoutParams(params)
        // The photo the tool opens with is cut out once and shown over the first backdrop; a
        // gallery pick is segmented below and keeps the backdrop.
        if (!fromGallery) {
            lifecycleScope.launch { backgroundApplyCoroutine(result, this@BackgroundToolActivity) }
            return
        }
        lifecycleScope.launch {
            // Segmentation runs on Dispatchers.Default, off the main thread, and only the view
            // update comes back to the main thread.
            val foreground = withContext(Dispatchers.Default) {
                val setting = MLImageSegmentationSetting.Factory()
                    .setExact(true)
                    .setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                    .setScene(MLImageSegmentationScene.FOREGROUND_ONLY)
                    .create()
                val analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
                // The analyzer is kept in ImageTools so onDestroy can stop it. Each call
                // stops the previous one before it overwrites the reference.
                try {
                    ImageTools.segmentationAnalyzer?.stop()
                } catch (e: IOException) {
                    e.message
                }
                ImageTools.segmentationAnalyzer = analyzer
                // Takes the first result of the frame analysis. A missing result or foreground
                // yields null.
                analyzer.analyseFrame(MLFrame.fromBitmap(result)).get(0)?.foreground
            }
            // When segmentation gives nothing, the fitted photo set just above stays visible.
            if (foreground != null) {
                binding.imgForeground.setImageBitmap(foreground)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.getItemId()) {
            android.R.id.home -> {
                onBackCallback.handleOnBackPressed()
                true
            }
            R.id.action_continue -> {
                val continueAction = ContinueAction(this, 3)
                // Interstitial on every third tap
                val prefs = this.getSharedPreferences("photo_editor_app", 0)
                // Counter example: a stored 2 becomes (2+1)%3 = 0, so the ad is shown and
                // continueAction runs through AdDismissCallback; a stored 0 becomes 1, and
                // continueAction runs at once.
                val newCount = (prefs.getInt("key_click_counter", 0) + 1) % 3
                prefs.edit().putInt("key_click_counter", newCount).apply()
                if (getSharedPreferences("photo_editor_app", 0).getInt("key_click_counter", 0) == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(continueAction, 3))
                } else continueAction()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            try {
                // Stops the analyzer kept in ImageTools by the last segmentation, so work started
                // here does not outlive the screen.
                ImageTools.segmentationAnalyzer?.stop()
            } catch (e: IOException) {
                e.message
            }
            binding.imgForeground.setImageDrawable(null)
            binding.imgBackground.setImageDrawable(null)
            // Both checks guard against onCreate having thrown before these lateinit properties
            // were assigned.
            if (this::resourceListAdapter.isInitialized) binding.g.setAdapter(null)
            if (this::onBackCallback.isInitialized) onBackCallback.remove()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmField
        var sharedBitmap: Bitmap? = null
    }
}
