/*
 * Runs the splash square tool. It loads the shared picture, makes a saturation-0 grey copy and
 * shows the colour picture in squareView. A list of 50 style entries feeds onItemSelected, which
 * decodes that style's mask and frame into a StyleOverlay for the view. Background work runs in a
 * main-based scope with a SupervisorJob, and onDestroy cancels that scope. Done counts taps in
 * shared preferences and shows an interstitial on every third tap before the continue action.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ContinueAction
import app.editor.adapter.ResourceListAdapter
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import base.BaseToolActivity
import base.ScreenBackCallback
import imagefile.BitmapHelper
import listeners.OnItemSelectedListener
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivitySquareToolBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import dialogs.ClickActionListener
import org.wysaid.nativePort.CGEImageHandler
import styles.StyleOverlay

class SplashSquareToolActivity : BaseToolActivity(), OnItemSelectedListener {
    companion object {
        /**
         * Number of list entries; populateStyles names them style_1 to style_50.
         */
        private const val TOTAL_STYLES = 50

        /** The style list starts on its first entry. */
        const val initialSelection = 0
    }

    var binding: ActivitySquareToolBinding? = null
    var styleOverlay: StyleOverlay? = null
    /**
     * Assigned on a background thread in loadSquarePreview; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sourceBitmap: Bitmap
    private lateinit var resourceListAdapter: ResourceListAdapter
    var isFirstLoad = true
    private lateinit var onBackCallback: ScreenBackCallback
    /**
     * Null until loadSquarePreview finishes its filter pass.
     */
    var greyBitmap: Bitmap? = null
    private val styleNames = ArrayList<String>()
    /**
     * The SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySquareToolBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        setupToolbar()

        try {
            binding!!.previewProgress.visibility = View.GONE
            binding!!.subtitleText.text = getString(R.string.view_one_image)

            // The try/catch only covers the launch itself; an exception inside loadSquarePreview
            // surfaces in the coroutine, not here.
            scope.launch(Dispatchers.Default) {
                loadSquarePreview()
            }
            setupListeners()
            populateStyles()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_later_done, menu)
        return true
    }

    private fun setupListeners() {
        binding!!.btnBack.setOnClickListener( ClickActionListener(this, 7))
        onBackCallback = ScreenBackCallback(this, 25)
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        styleOverlay = null
        // Dropping styleOverlay releases this activity's reference to the mask and frame bitmaps.
        System.gc()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_done -> {
                val action = ContinueAction(this, 20)
                val sharedPreferences = getSharedPreferences("photo_editor_app", MODE_PRIVATE)

                val currentCount = sharedPreferences.getInt("key_click_counter", 0)
                // Example: a stored 2 becomes (2+1)%3 = 0, so the ad path runs; a stored 0 or 1
                // becomes 1 or 2 and runs the action directly.
                val newCount = (currentCount + 1) % 3 // Wraps back to 0 on every third click
                sharedPreferences.edit().putInt("key_click_counter", newCount).apply()

                // apply() updates the in-memory preferences at once, so this read returns newCount
                // even before the disk write completes.
                val count = getSharedPreferences("photo_editor_app", MODE_PRIVATE).getInt("key_click_counter", 0)

                if (count == 0) {
                    InterstitialAdManager.showInterstitial(this,  AdDismissCallback(action, 21))
                } else {
                    action()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onItemSelected(styleIndex: Int) {
        // The asset paths use the same index the list reports. Position 0 is the list's "none"
        // tile, whose style_0 shows the whole picture with no frame.
        val frame = BitmapHelper.decodeAsset(this, "splash/style_${styleIndex}_frame.webp")
        val mask = BitmapHelper.decodeAsset(this, "splash/style_${styleIndex}_mask.webp")
        styleOverlay = StyleOverlay(mask, frame)

        with(binding!!.squareView) {
            val overlay = styleOverlay!!
            // Before the first layout, the style is posted to the view's queue, so setStyle runs
            // later on the main thread instead of on a view that is not laid out.
            when {
                isLaidOut -> setStyle(overlay)
                else -> post { setStyle(overlay) }
            }
        }
    }

    /**
     * Runs off the main thread: keeps the picture, makes its grey copy for the background and puts
     * the colour picture in the square.
     */
    private fun loadSquarePreview() {
        sourceBitmap = BitmapHelper.sharedBitmap()
        // Saturation 0 removes all colour, giving the grey copy; resultBitmap is taken before
        // release frees the handler.
        val handler = CGEImageHandler()
        handler.initWithBitmap(sourceBitmap)
        handler.setFilterWithConfig("@adjust saturation 0")
        handler.processFilters()
        greyBitmap = handler.resultBitmap
        handler.release()
        // View calls must run on the main thread, so setting the image is posted from this
        // background thread.
        binding!!.squareView.post { binding?.squareView?.setImageBitmap(sourceBitmap) }
        squareToolCoroutine()
    }

    private fun populateStyles() {
        // Create list of style indices
        for (i in 1..TOTAL_STYLES) {
            styleNames.add("style_$i")
        }

        // Initialize adapter
        resourceListAdapter = ResourceListAdapter(
            context = this,
            size = R.drawable.item_frame,
            threeDMode = false,
            itemListener = this
        )

        // Set items
        resourceListAdapter.setItems(styleNames)

        // Set adapter directly to RecyclerView
        binding!!.optionsList.adapter = resourceListAdapter
    }
}
