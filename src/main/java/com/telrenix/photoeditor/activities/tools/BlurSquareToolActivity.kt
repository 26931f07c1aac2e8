/*
 * Blurs the shared photo by the seek bar amount and shows a chosen style frame and mask on
 * squareView. startLoading reads the photo on an IO coroutine, then applies the first blur on the
 * main thread. Every seek bar change re-runs applyBlurFilter. useMainView decides whether the blur
 * goes to backgroundImage or to squareView. The activity-owned scope is cancelled in onDestroy,
 * which stops a load still in progress.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ResourceListAdapter
import app.editor.adapter.ContinueAction
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import base.BaseToolActivity
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivitySquareToolBinding
import dialogs.ClickActionListener
import gl.GlContext
import imagefile.BitmapHelper
import java.text.MessageFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.OnItemSelectedListener
import org.wysaid.nativePort.CGEImageHandler
import styles.StyleOverlay

/**
 * Blur square tool: blurs the loaded image by the seek bar amount and shows a chosen style frame
 * and mask on squareView.
 */
class BlurSquareToolActivity : BaseToolActivity(), OnItemSelectedListener {

    lateinit var binding: ActivitySquareToolBinding
    lateinit var bitmap: Bitmap
    private var filteredBitmap: Bitmap? = null
    private lateinit var resourceListAdapter: ResourceListAdapter
    private lateinit var onBackCallback: OnBackPressedCallback
    private var styleOverlay: StyleOverlay? = null
    private val styleNames = arrayListOf<String>()
    var useMainView = true
    /**
     * A private scope with its own Job, separate from lifecycleScope, so onDestroy must cancel it
     * explicitly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private fun startLoading() {
        // Set before setupListeners runs in onCreate, so this initial value triggers no blur; the
        // first blur comes from the load below.
        binding.seekBar.progress = 3
        binding.seekBar.visibility = View.VISIBLE
        val loadingMsg = getString(R.string.loading_aicamera)
        binding.subtitleText.text = loadingMsg
        // Loading runs on IO, and the filter is applied back on Main because it sets views. The
        // finally block hides subtitleText even when loading fails.
        scope.launch(Dispatchers.IO) {
            try {
                val photo = BitmapHelper.sharedBitmap()
                if (photo != null) {
                    // Assigned on the IO thread, before the switch to Main that first reads it.
                    bitmap = photo
                    withContext(Dispatchers.Main) {
                        applyBlurFilter()
                        blurSquarePostCoroutine(this@BlurSquareToolActivity)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The finally block runs on the IO thread, so the view change is posted to the UI
                // thread.
                runOnUiThread {
                    binding.subtitleText.visibility = View.GONE
                }
            }
        }
    }

    private fun setupStyleList() {
        for (i in 1..50) {
            styleNames.add("style_$i")
        }
        resourceListAdapter = ResourceListAdapter(this, R.drawable.ic_blank, false, this)
        resourceListAdapter.setItems(styleNames)
        binding.optionsList.setAdapter(resourceListAdapter)
    }

    /**
     * useMainView picks the target: true renders into backgroundImage, false into squareView. Each
     * call builds a GL context, makes it current on the calling thread and releases it after
     * reading the result. Until the image has loaded there is nothing to blur.
     */
    fun applyBlurFilter() {
        // The seek bar can move before loading finishes, and without this check reading the
        // lateinit bitmap would throw.
        if (!::bitmap.isInitialized) return
        if (!useMainView) {
            // Both callers run on the main thread, so the context is made current there and
            // released before returning, leaving nothing bound between calls.
            val glContext = GlContext.create()
            glContext.makeCurrent()
            val handler = CGEImageHandler()
            handler.initWithBitmap(bitmap)
            // Progress is divided by 70: the initial 3 gives about 0.043, and 35 gives 0.5. The
            // float is turned into a String first, so MessageFormat inserts its plain text instead
            // of a locale-formatted, rounded number.
            handler.setFilterWithConfig(MessageFormat.format("@blur lerp {0}", "" + binding.seekBar.progress.toFloat() / 70.0f))
            handler.processFilters()
            val resultBitmap = handler.getResultBitmap()
            handler.release()
            glContext.release()
            binding.squareView.setImageBitmap(resultBitmap)
        } else {
            val glContext = GlContext.create()
            glContext.makeCurrent()
            val handler = CGEImageHandler()
            handler.initWithBitmap(bitmap)
            handler.setFilterWithConfig(MessageFormat.format("@blur lerp {0}", "" + binding.seekBar.progress.toFloat() / 70.0f))
            handler.processFilters()
            val resultBitmap = handler.getResultBitmap()
            handler.release()
            glContext.release()
            binding.backgroundImage.setImageBitmap(resultBitmap)
        }
    }

    private fun setupListeners() {
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Re-blurs on every change, including programmatic ones, from the full-size source
                // bitmap each time.
                applyBlurFilter()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Swaps which of the two pictures is blurred.
        binding.btnBack.setOnClickListener(ClickActionListener(this, 3))

        onBackCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onItemSelected(index: Int) {
        // Both assets are chosen by the list index; for example, index 7 loads
        // splash/style_7_frame.webp and splash/style_7_mask.webp.
        val styleFrame: Bitmap = BitmapHelper.decodeAsset(this, "splash/style_" + index + "_frame.webp")
        val styleMask: Bitmap = BitmapHelper.decodeAsset(this, "splash/style_" + index + "_mask.webp")
        styleOverlay = StyleOverlay(styleMask, styleFrame)

        val overlay = styleOverlay!!
        val squareView = binding.squareView
        // Before layout the view has no size, so setStyle is posted to run after the pending
        // layout pass.
        if (squareView.isLaidOut) {
            squareView.setStyle(overlay)
        } else {
            squareView.post { squareView.setStyle(overlay) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySquareToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        try {
            startLoading()
            setupListeners()
            setupStyleList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.getItemId()) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_continue -> {
                // Same every-third-tap counter and preferences key as the other tools, so taps
                // across tools share one count.
                val continueAction = ContinueAction(this, 4)
                // Interstitial on every third tap
                val prefs = this.getSharedPreferences("photo_editor_app", 0)
                val newCount = (prefs.getInt("key_click_counter", 0) + 1) % 3
                prefs.edit().putInt("key_click_counter", newCount).apply()
                if (getSharedPreferences("photo_editor_app", 0).getInt("key_click_counter", 0) == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(continueAction, 4))
                } else continueAction()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a load still running, so it cannot apply its result to a
        // destroyed activity.
        scope.cancel()
        styleOverlay = null
        System.gc()
    }

    companion object {
        const val defaultIndex = 0
    }
}
