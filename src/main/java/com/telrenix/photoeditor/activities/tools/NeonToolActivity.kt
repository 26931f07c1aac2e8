/*
 * Runs the neon effect editor on the shared bitmap. onCreate waits until the main image view has a
 * measured size, then scales the bitmap to fit it in a coroutine. applyBitmap then displays the
 * result and sizes the neon container to match. Picking an item from a horizontal list places a
 * front and a back neon asset around the image. The list and the category tabs share one array of
 * start positions, so each one follows the other. The companion object holds a static reference to
 * the front neon view, which onDestroy clears along with every image and the back callback.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import imagefile.BitmapHelper
import listeners.OnItemSelectedListener
import style.StyleTouchListener
import app.dispatch.CallbackDispatcher
import app.editor.adapter.ContinueAction
import app.editor.adapter.ResourceListAdapter
import app.tabs.ScrollTabSyncListener
import app.tabs.ImageTools
import app.tabs.TabSelectScroller
import dialogs.ClickActionListener
import com.telrenix.photoeditor.databinding.ActivityNeonToolBinding
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NeonToolActivity : BaseToolActivity(), OnItemSelectedListener {

    companion object {
        var cachedBitmap: Bitmap? = null
        /**
         * Set in onCreate and set back to null in onDestroy, so after destruction this static
         * field no longer holds the front neon view.
         */
        var foregroundView: ImageView? = null
        /**
         * Stores the bitmap as the current one and shows it. Resizes the neon container to the
         * bitmap's pixel size, then starts NeonBitmapCoroutine on the lifecycle scope, which is
         * cancelled when the activity is destroyed.
         */
        fun applyBitmap(activity: NeonToolActivity, bitmap: Bitmap) {
            activity.currentBitmap = bitmap
            activity.binding.imageMain.setImageBitmap(bitmap)
            // For example, a 1080x720 bitmap makes the container exactly 1080x720, replacing
            // whatever layout params it had before.
            activity.binding.layoutNeon.layoutParams = android.widget.LinearLayout.LayoutParams(
                bitmap.width,
                bitmap.height
            )
            activity.lifecycleScope.launch(block = NeonBitmapCoroutine(bitmap, activity))
        }
    }

    /**
     * The launcher is registered in a property initializer because registerForActivityResult must
     * be called before the activity is started.
     */
    val pickImageLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 13))

    var currentBitmap: Bitmap? = null
    private val neonResourceNames = ArrayList<String>()

    private lateinit var resourceListAdapter: ResourceListAdapter

    override fun onDestroy() {
        super.onDestroy()
        try {
            // An IOException from stopping the analyzer is caught and ignored, so the cleanup
            // below still runs.
            ImageTools.segmentationAnalyzer?.stop()
        } catch (exception: IOException) {
            exception.message
        }
        binding.imageMain.setImageDrawable(null)
        binding.imageOverlay.setImageDrawable(null)
        binding.imageNeonBack.setImageDrawable(null)
        binding.imageNeonFront.setImageDrawable(null)
        // onBack is assigned only in setupBackNavigation. If onCreate's try block failed earlier,
        // the callback was never created, and this check avoids an uninitialized-property error.
        if (::onBack.isInitialized) {
            onBack.remove()
        }
        binding.recyclerNeon.adapter = null
        foregroundView = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before any setup step, because every one of them reads
        // views through it.
        val inflate = ActivityNeonToolBinding.inflate(layoutInflater)
        this.binding = inflate
        setContentView(inflate.root)
        setupToolbar()
        // A setup failure is logged and closes the screen rather than leave it half-initialized.
        try {
            foregroundView = binding.imageNeonFront
            val sharedBitmap = Photify.sharedBitmap
            processWhenLaidOut(BitmapHelper.sharedBitmap())
            setupTabsAndList()
            setupBackNavigation()
            setupResourceList()
        } catch (exception: Exception) {
            exception.printStackTrace()
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's home button goes through the same back callback that handles the system
        // back press.
        if (id == android.R.id.home) {
            onBack.handleOnBackPressed()
        } else if (id == R.id.menu_done) {
            val callback = ContinueAction(this, 13)
            // Every third tap goes through an interstitial ad first
            val sp = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
            val prev = sp.getInt("key_click_counter", 0)
            // The counter is stored in preferences, so it carries over between screens and
            // launches. Values 0, 1 and 2 become 1, 2 and 0, so the ad path is taken on the third,
            // sixth and ninth tap, and so on.
            val updated = (prev + 1) % 3
            sp.edit().putInt("key_click_counter", updated).apply()
            val stored = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE).getInt("key_click_counter", 0)
            if (stored == 0) {
                val ads = InterstitialAdManager.interstitialAds
                // On this path the continue action is given to AdDismissCallback instead of being
                // invoked directly.
                InterstitialAdManager.showInterstitial(this, AdDismissCallback(callback, 14))
            } else {
                callback.invoke()
            }
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Scales only once the view is laid out with no pending layout request. Before that its width
     * and height are not final, so the work is deferred to a layout listener.
     */
    private fun processWhenLaidOut(bitmap: Bitmap) {
        val neonContainer = binding.imageMain
        if (neonContainer.isLaidOut && !neonContainer.isLayoutRequested) {
            val containerWidth = neonContainer.width
            val containerHeight = neonContainer.height
            // If the view is laid out but still has zero width or height, the bitmap is never
            // processed. The user sees a centered custom toast instead.
            if (containerWidth > 0 && containerHeight > 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    // The width and height are read beforehand and passed in as values, so the
                    // coroutine scales against the size measured at this moment.
                    NeonScaleCoroutine.scaleAndApply(bitmap, containerWidth, containerHeight, this@NeonToolActivity)
                }
            } else {
                val message = getString(R.string.toast_unable_to_initialize_bitmap)
                val toast = Toast(this)
                // A duration of 0 is Toast.LENGTH_SHORT.
                toast.setDuration(0)
                toast.setGravity(Gravity.CENTER, 0, 0)
                val toastView = layoutInflater.inflate(R.layout.layout_custom_toast, null)
                toastView.findViewById<TextView>(R.id.toast_message).setText(message)
                toast.setView(toastView)
                toast.show()
            }
        } else {
            // Retry once the view has been measured
            neonContainer.addOnLayoutChangeListener(
                ToolLayoutChangeListener(this, bitmap, 3)
            )
        }
    }

    /**
     * Position 0 removes both neon layers. Any other position i loads a pair of assets; for
     * example, i = 5 loads neon/neon_5_f.png for the front and neon/neon_5_b.png for the back. If
     * decoding fails, the exception is printed and both layers keep their previous images.
     */
    override fun onItemSelected(i: Int) {
        try {
            if (i == 0) {
                // A resource id of 0 clears the image in the view.
                binding.imageNeonFront.setImageResource(0)
                binding.imageNeonBack.setImageResource(0)
            } else {
                binding.imageNeonFront.setImageBitmap(BitmapHelper.decodeAsset(this, "neon/neon_" + i + "_f.png"))
                binding.imageNeonBack.setImageBitmap(BitmapHelper.decodeAsset(this, "neon/neon_" + i + "_b.png"))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun setupBackNavigation() {
        binding.buttonBack.setOnClickListener(ClickActionListener(this, 5))
        onBack = ScreenBackCallback(this, 18)
        onBackPressedDispatcher.addCallback(this, onBack)
    }

    private fun setupResourceList() {
        var index = 1
        // The loop is inclusive at both ends, giving 121 names from neon_1 to neon_121.
        while (index <= 121) {
            neonResourceNames.add("neon_$index")
            index++
        }
        resourceListAdapter = ResourceListAdapter(this, R.drawable.placeholder_neon, false, this)
        resourceListAdapter.setItems(neonResourceNames)
        binding.recyclerNeon.adapter = resourceListAdapter
        // Selects the first entry once the adapter is attached to the list.
        resourceListAdapter.setSelectedIndex(0)
    }

    private fun setupTabsAndList() {
        // Touches on the back neon image are handled by StyleTouchListener.
        binding.imageNeonBack.setOnTouchListener(StyleTouchListener(this))
        val tabLayout = binding.tabNeon
        val tabTitles = tabLayout.getResources().getStringArray(R.array.neon_categories)
        for (title in tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title))
        }
        val recyclerView = binding.recyclerNeon
        // First list position of each tab's category
        val scrollTabIndices = intArrayOf(0, 16, 34, 56, 79, 81, 90, 121)
        // An orientation of 0 is LinearLayoutManager.HORIZONTAL, so the list scrolls sideways and
        // is not reversed.
        val layoutManager = LinearLayoutManager(this, 0, false)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setHasFixedSize(true)
        // Both listeners share the same layout manager and index array. Selecting a tab scrolls
        // the list, and scrolling the list updates the selected tab.
        tabLayout.addOnTabSelectedListener(TabSelectScroller(layoutManager, scrollTabIndices))
        recyclerView.addOnScrollListener(ScrollTabSyncListener(layoutManager, scrollTabIndices, tabLayout))
    }

    /**
     * Assigned in setupBackNavigation; onDestroy checks isInitialized before removing it.
     */
    private lateinit var onBack: ScreenBackCallback
    /**
     * Public because the companion's applyBitmap reaches the views through an activity instance.
     */
    lateinit var binding: ActivityNeonToolBinding
}
