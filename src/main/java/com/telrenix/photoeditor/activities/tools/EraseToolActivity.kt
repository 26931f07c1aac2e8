/*
 * Lets the user erase parts of an image in an EraseView and passes the edited bitmap back to
 * whichever screen opened it. Image state lives in companion fields shared across instances.
 * prepareSourceImage keeps an untouched copy as maskSourceBitmap, records the original size, then
 * pads sourceBitmap with a transparent border and fits it to viewWidth by viewHeight. Those sizes
 * are set only by setupTiledBackground, so it must run before prepareSourceImage. On confirm,
 * applyEraseMask undoes the padding and scaling on the EraseView's final bitmap and uses it as an
 * alpha mask over the copy, and returnResult then routes the result by origin.
 */
package com.telrenix.photoeditor.activities.tools

import app.dispatch.MultiRoleDelegate
import app.editor.adapter.EditorOptionsAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.activities.screens.SeekBarDispatcher
import com.telrenix.photoeditor.databinding.ActivityEraseToolBinding
import com.telrenix.photoeditor.editor.EraseView
import app.tabs.ImageTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import androidx.window.layout.WindowMetricsCalculator
import tasks.ActivityTask
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import views.SizeUtils

/**
 * Implements CoroutineScope so that launch calls made on the activity run on the main thread under
 * job.
 */
class EraseToolActivity : BaseToolActivity(), CoroutineScope {

    // -----------------------------------------------------------------------
    // Coroutine scope
    // -----------------------------------------------------------------------

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings; onDestroy
     * cancels it to stop all of them.
     */
    @JvmField
    val job = SupervisorJob()

    // -----------------------------------------------------------------------
    // View references
    // -----------------------------------------------------------------------

    lateinit var eraseView: EraseView
    lateinit var binding: ActivityEraseToolBinding

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------

    @JvmField var setupFailed = false
    /**
     * Usable image area in pixels: the window width, and the window height minus 120 dp. Both stay
     * 0 until setupTiledBackground runs, and prepareSourceImage fits the padded image into them.
     */
    @JvmField var viewWidth = 0
    @JvmField var viewHeight = 0
    @JvmField var eraseMode: Int = 1
    // Which tile the background tool shows: 1 bg1, 2 bg2
    @JvmField var backgroundIndex = 0

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEraseToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()

        // For the Home origin, the image comes from a file path extra and is sized from the
        // container; other origins build the background and controls at once.
        if (origin == "Home") {
            val imagePath = "file:///" + intent.getStringExtra("image_path")
            val container = binding.imageContainer
            // The container's size is valid only once it is laid out with no layout pending;
            // otherwise the path is handed to a layout change listener instead.
            if (container.isLaidOut && !container.isLayoutRequested) {
                val width = container.width
                val height = container.height
                // A laid-out container with zero width or height cannot host the image, so a short
                // custom toast centred on screen (duration 0 is LENGTH_SHORT, gravity 17 is
                // CENTER) reports the load error.
                if (width <= 0 || height <= 0) {
                    val message = getString(R.string.error_loading_image)
                    val toast = Toast(this)
                    toast.duration = 0
                    toast.setGravity(17, 0, 0)
                    val toastView = layoutInflater.inflate(R.layout.toast_design, null)
                    toastView.findViewById<TextView>(R.id.text).text = message
                    toast.view = toastView
                    toast.show()
                } else {
                    // scaleBitmap runs in a new scope on the main dispatcher rather than in this
                    // activity's scope, so job.cancel() in onDestroy does not cancel it.
                    CoroutineScope(Dispatchers.Main).launch { scaleBitmap(width, height, imagePath) }
                }
            } else {
                container.addOnLayoutChangeListener(
                    ToolLayoutChangeListener(this, imagePath, 1)
                )
            }
        } else {
            setupTiledBackground()
            setupClickListeners()
            setupToolList()
        }

        onBackPressedDispatcher.addCallback(this, ScreenBackCallback(this, 11))
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.erase_view_menu2, menu)
        return true
    }

    public override fun onDestroy() {
        // Cancels the coroutines launched through this activity's scope before the activity is
        // torn down.
        job.cancel()
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            // Confirm: a null final bitmap closes the screen without setting a result; otherwise
            // the bitmap is masked and returned. An OutOfMemoryError from the bitmap allocations
            // is only logged, and the activity stays open.
            R.id.OK2 -> {
                resultBitmap = eraseView.getFinalBitmap()
                if (resultBitmap != null) {
                    try {
                        applyEraseMask(resultBitmap!!)
                        returnResult(resultBitmap!!)
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    }
                } else {
                    finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    fun applyEraseMask(bitmap: Bitmap) {
        // Rebuilds the padded size that prepareSourceImage produced (original size plus 42 dp per
        // side) and fits the erased bitmap into it, keeping its aspect ratio. Example at density
        // 2: padding is 84, and a 1000x800 original gives 1168x968. A 500x400 erased bitmap gets
        // computedHeight 400*1168/500 = 934, which fits under 968, so it is scaled to 1168x934.
        val padding = (42 * resources.displayMetrics.density).toInt()
        val scaledWidth = imageWidth + 2 * padding
        val scaledHeight = imageHeight + 2 * padding

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        // The longer side is matched first. If the other side then overflows, that side is pinned
        // to its limit and the matched side shrinks by the same ratio. Integer division truncates
        // each result.
        if (bitmapWidth >= bitmapHeight) {
            val computedHeight = bitmapHeight * scaledWidth / bitmapWidth
            if (computedHeight > scaledHeight) {
                val computedWidth = scaledWidth * scaledHeight / computedHeight
                applyEraseMaskScaled(bitmap, computedWidth, scaledHeight, padding)
            } else {
                applyEraseMaskScaled(bitmap, scaledWidth, computedHeight, padding)
            }
        } else {
            val computedWidth = bitmapWidth * scaledHeight / bitmapHeight
            if (computedWidth > scaledWidth) {
                val computedHeight = scaledHeight * scaledWidth / computedWidth
                applyEraseMaskScaled(bitmap, scaledWidth, computedHeight, padding)
            } else {
                applyEraseMaskScaled(bitmap, computedWidth, scaledHeight, padding)
            }
        }
    }

    /**
     * Scales the bitmap to the fitted padded size, crops the padding from every edge and stretches
     * the rest to exactly imageWidth by imageHeight. In the example, 1168x934 crops to 1000x766
     * and is stretched to 1000x800. That size matches maskSourceBitmap, the unpadded copy of the
     * original, so the two line up at the origin. prepareSourceImage must already have set
     * maskSourceBitmap.
     */
    private fun applyEraseMaskScaled(
        bitmap: Bitmap,
        scaledWidth: Int,
        scaledHeight: Int,
        padding: Int
    ) {
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        resultBitmap = scaledBitmap

        val cropWidth = scaledBitmap.width - padding * 2
        val cropHeight = resultBitmap!!.height - padding * 2
        val croppedBitmap = Bitmap.createBitmap(scaledBitmap, padding, padding, cropWidth, cropHeight)
        resultBitmap = croppedBitmap

        resultBitmap = Bitmap.createScaledBitmap(croppedBitmap, imageWidth, imageHeight, true)

        val maskSource = maskSourceBitmap!!
        val erasedBitmap = resultBitmap!!
        val maskedBitmap = Bitmap.createBitmap(
            maskSource.width,
            maskSource.height,
            Bitmap.Config.ARGB_8888
        )

        // Keeps only the pixels of the original image that are still opaque in the erased bitmap
        val canvas = Canvas(maskedBitmap)
        // Paint flag 1 is ANTI_ALIAS_FLAG.
        val paint = Paint(1)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        // The original is drawn first as the destination. DST_IN then keeps it only where the
        // erased bitmap has alpha, scaling each pixel's alpha by the erased bitmap's alpha.
        canvas.drawBitmap(maskSource, 0.0f, 0.0f, null)
        canvas.drawBitmap(erasedBitmap, 0.0f, 0.0f, paint)
        paint.xfermode = null
        resultBitmap = maskedBitmap
    }

    fun returnResult(bitmap: Bitmap) {
        // Home: the bitmap goes to EraseLoadAction, which runs through AdDismissCallback after an
        // interstitial ad. Other origins: the bitmap is left in the static field the calling tool
        // reads, then RESULT_OK (-1) is set and the screen closes. Backdrop stores nothing.
        if (origin == "Home") {
            val loadCallback = EraseLoadAction(this, bitmap)
            InterstitialAdManager.showInterstitial(this, AdDismissCallback(loadCallback, 8))
        } else {
            when (origin) {
                "Backdrop" -> {}
                "Motion" -> { MotionToolActivity.sharedBitmap = bitmap }
                "Neon" -> { NeonToolActivity.cachedBitmap = bitmap }
                "Background" -> { BackgroundToolActivity.sharedBitmap = bitmap }
                "Cutout" -> {
                    // Cutout also sets the shared bitmap on Photify and a result intent that
                    // carries the extra done before finishing.
                    Photify.sharedBitmap = bitmap
                    val intent = Intent(this, EditorImageActivity::class.java)
                    intent.putExtra("done", "done")
                    setResult(-1, intent)
                    finish()
                }
            }
            setResult(-1)
            finish()
        }
    }

    /**
     * Turns on touch for the EraseView, makes the view its own touch listener and switches it to
     * mode. The container's touch listener is removed.
     */
    fun selectTool(view: View, mode: Int) {
        eraseView.let { activeView ->
            activeView.touchEnabled = true
            activeView.setOnTouchListener(activeView)
            activeView.setMode(mode)
            activeView.invalidate()
            binding.imageContainer.setOnTouchListener(null)

            when (mode) {
                // Seek bars hold offset + 150 because progress cannot be negative: an offset of
                // -150 shows as 0 and an offset of 0 as 150. Modes 1 and 4 share the erase offset
                // bar; any other mode leaves every offset bar unchanged.
                1, 4 -> binding.eraseOffsetSeekBar.progress = activeView.getOffset() + 150
                2 -> binding.autoOffsetSeekBar.progress = activeView.getOffset() + 150
                3 -> binding.lassoOffsetSeekBar.progress = activeView.getOffset() + 150
            }
        }
        // All three option panels are hidden before the passed view is shown, so the passed view
        // stays visible even if it is one of them.
        binding.brushSizeLayout.visibility = View.GONE
        binding.thresholdLayout.visibility = View.GONE
        binding.offsetLayout.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    // -----------------------------------------------------------------------
    // Setup helpers
    // -----------------------------------------------------------------------

    fun setupClickListeners() {
        // The undo, redo, action and option buttons share EraseToolClickListener, told apart by
        // indexes 0 to 3. The three offset bars and the brush bar share EraseSeekHandler the same
        // way, while the threshold bar uses SeekBarDispatcher.
        val clickListener0 = EraseToolClickListener(this, 0)
        binding.undoButton.setOnClickListener(clickListener0)
        val clickListener1 = EraseToolClickListener(this, 1)
        binding.redoButton.setOnClickListener(clickListener1)
        val clickListener2 = EraseToolClickListener(this, 2)
        binding.actionButton.setOnClickListener(clickListener2)
        val clickListener3 = EraseToolClickListener(this, 3)
        binding.optionButton.setOnClickListener(clickListener3)

        val seekListener4 = SeekBarListener(0, EraseSeekHandler(this, 0))
        binding.eraseOffsetSeekBar.setOnSeekBarChangeListener(seekListener4)
        val seekListener5 = SeekBarListener(0, EraseSeekHandler(this, 1))
        binding.autoOffsetSeekBar.setOnSeekBarChangeListener(seekListener5)
        val seekListener6 = SeekBarListener(0, EraseSeekHandler(this, 2))
        binding.lassoOffsetSeekBar.setOnSeekBarChangeListener(seekListener6)
        val seekListener7 = SeekBarListener(0, EraseSeekHandler(this, 3))
        binding.brushSizeSeekBar.setOnSeekBarChangeListener(seekListener7)
        binding.thresholdSeekBar.setOnSeekBarChangeListener(SeekBarDispatcher(this, 3))
    }

    fun setupToolList() {
        // Orientation 0 is horizontal, not reversed. The tool models come from the paired icon and
        // name arrays, and the adapter is given a MultiRoleDelegate for this activity.
        val layoutManager = LinearLayoutManager(this, 0, false)
        binding.toolList.setLayoutManager(layoutManager)
        binding.toolList.setHasFixedSize(true)
        val adapter = ImageTools.buildToolModels(this, R.array.erase_tool_icons, R.array.erase_tool_names)
            .let { models -> EditorOptionsAdapter(this, models, MultiRoleDelegate(this, 9)) }
        binding.toolList.setAdapter(adapter)
    }

    fun setupTiledBackground() {
        // For Arabic locales the undo and redo arrow images are swapped, so each button shows the
        // mirrored arrow.
        val isArabic = Locale.getDefault().language.startsWith("ar")
        binding.undoButton.setImageResource(if (isArabic) R.drawable.redo_arrow else R.drawable.undo_arrow)
        binding.redoButton.setImageResource(if (isArabic) R.drawable.undo_arrow else R.drawable.redo_arrow)

        val windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
        viewWidth = windowMetrics.bounds.width()
        val statusBarHeight = SizeUtils.dpToPx(this, 120)
        viewHeight = windowMetrics.bounds.height() - statusBarHeight

        val targetRect = Rect(0, 0, viewWidth, viewHeight)
        val tilePaint = Paint()
        // The drawable is decoded once and repeated in both directions across a bitmap the size of
        // the image area, which becomes the backdrop.
        val tileBitmap = BitmapFactory.decodeResource(resources, R.drawable.background1a, BitmapFactory.Options())
        val tileShader = BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        tilePaint.setShader(tileShader)

        val resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        Canvas(resultBitmap).drawRect(targetRect, tilePaint)
        binding.backgroundImage.setImageBitmap(resultBitmap)

        // ActivityTask is posted to the container with a 10 ms delay, so it runs later from the
        // message queue rather than during setup.
        val loadCallback = ActivityTask(this, 19)
        binding.imageContainer.postDelayed(loadCallback, 10)
    }

    /**
     * These fields live in the companion object, so every instance shares them and they outlive
     * any single activity.
     */
    companion object {
        @JvmField var tileShader: BitmapShader? = null
        /**
         * Size of the original image before padding; applyEraseMask restores the result to this
         * size.
         */
        @JvmField var imageWidth: Int = 0
        @JvmField var imageHeight: Int = 0

        @JvmField var sourceBitmap: Bitmap? = null

        /**
         * Mutable copy of the unpadded original, used as the destination when the erase mask is
         * applied.
         */
        @JvmField var maskSourceBitmap: Bitmap? = null

        /**
         * Overwritten at each stage of confirming; it ends up holding the masked bitmap that is
         * handed to returnResult.
         */
        @JvmField var resultBitmap: Bitmap? = null

        // Pads the source image with a transparent border and scales it to fit the view
        @JvmStatic
        fun prepareSourceImage(activity: EraseToolActivity) {
            val originalBitmap = sourceBitmap
            // Falls back to ARGB_8888 when there is no source or its config is null. With a null
            // source, maskSourceBitmap becomes null, both sizes become 0 and nothing else changes.
            val config = originalBitmap?.config ?: Bitmap.Config.ARGB_8888
            maskSourceBitmap = sourceBitmap?.copy(config, true)

            // The same 42 dp border that applyEraseMask strips off again.
            val paddingPx = (42 * activity.resources.displayMetrics.density).toInt()
            imageWidth = sourceBitmap?.width ?: 0
            imageHeight = sourceBitmap?.height ?: 0

            sourceBitmap?.let { original ->
                val paddedBitmap = Bitmap.createBitmap(
                    original.width + 2 * paddingPx,
                    original.height + 2 * paddingPx,
                    config
                )

                val canvas = Canvas(paddedBitmap)
                // Colour 0 is fully transparent, so the border adds no visible pixels.
                canvas.drawColor(0)
                canvas.drawBitmap(original, paddingPx.toFloat(), paddingPx.toFloat(), null)

                var resultBitmap = paddedBitmap
                // Scales when the padded image overflows either dimension or is smaller in both.
                // An image that matches one side exactly and is smaller on the other is kept as it
                // is. Example: 1000x800 at density 2 pads to 1168x968. With a 1080x1980 area the
                // width overflows, and computedHeight 968*1080/1168 = 895 fits, giving 1080x895.
                if (resultBitmap.width > activity.viewWidth || resultBitmap.height > activity.viewHeight ||
                    resultBitmap.width < activity.viewWidth && resultBitmap.height < activity.viewHeight) {
                    var scaledWidth = activity.viewWidth
                    var scaledHeight = activity.viewHeight
                    if (resultBitmap.width >= resultBitmap.height) {
                        val computedHeight = resultBitmap.height * scaledWidth / resultBitmap.width
                        if (computedHeight > scaledHeight) {
                            scaledWidth = scaledWidth * scaledHeight / computedHeight
                        } else {
                            scaledHeight = computedHeight
                        }
                    } else {
                        val computedWidth = resultBitmap.width * scaledHeight / resultBitmap.height
                        if (computedWidth > scaledWidth) {
                            scaledHeight = scaledHeight * scaledWidth / computedWidth
                        } else {
                            scaledWidth = computedWidth
                        }
                    }
                    resultBitmap = Bitmap.createScaledBitmap(resultBitmap, scaledWidth, scaledHeight, true)
                }

                // sourceBitmap now holds the padded, view-fitted image in place of the original,
                // which survives only as maskSourceBitmap.
                sourceBitmap = resultBitmap
            }
        }
    }
}
