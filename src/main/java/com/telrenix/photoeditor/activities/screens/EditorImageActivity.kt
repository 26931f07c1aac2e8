package com.telrenix.photoeditor.activities.screens

import app.editor.adapter.ContinueAction
import app.editor.adapter.ToolStripAdapter
import app.editor.adapter.EditorOptionsAdapter as StickerIconAdapter
import app.editor.adapter.StickerListAdapter
import app.editor.adapter.ToolClickListener
import app.editor.adapter.ToolItem
import base.BaseActivity
import base.ScreenBackCallback
import dialogs.LinkOpenDialog
import events.IconAction
import imagefile.BitmapHelper
import texttool.TextToolFragment as TextFragmentDialog
import gesture.TouchGestureHandler
import app.adjust.EditorPopupWindow
import sticker.StickerIcon
import app.support.EditorCallbacks
import app.dispatch.CallbackDispatcher
import com.telrenix.photoeditor.activities.screens.StickerListener as StickerEventHandler
import tasks.ActivityTask
import text.TextStyle
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.MobileAds
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.tools.AdjustmentToolActivity
import com.telrenix.photoeditor.activities.tools.BackgroundToolActivity
import com.telrenix.photoeditor.activities.tools.BlurSquareToolActivity
import com.telrenix.photoeditor.activities.tools.BlurToolActivity
import com.telrenix.photoeditor.activities.tools.CropperToolActivity
import com.telrenix.photoeditor.activities.tools.FilterToolActivity
import com.telrenix.photoeditor.activities.tools.FrameToolActivity
import com.telrenix.photoeditor.activities.tools.HslToolActivity
import com.telrenix.photoeditor.activities.tools.MirrorToolActivity
import com.telrenix.photoeditor.activities.tools.MosaicToolActivity
import com.telrenix.photoeditor.activities.tools.MotionToolActivity
import com.telrenix.photoeditor.activities.tools.NeonToolActivity
import com.telrenix.photoeditor.activities.tools.OverlayToolActivity
import com.telrenix.photoeditor.activities.tools.PaintToolActivity
import com.telrenix.photoeditor.activities.tools.PixToolActivity
import com.telrenix.photoeditor.activities.tools.ProfileToolActivity
import com.telrenix.photoeditor.activities.tools.RatioToolActivity
import com.telrenix.photoeditor.activities.tools.SplashSquareToolActivity
import com.telrenix.photoeditor.databinding.ActivityEditorImageBinding
import com.telrenix.photoeditor.model.EditingToolsModel
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Main editing screen. Tool screens get the working image through Photify.sharedBitmap and are
 * launched with resultLauncher; the main strip, sub-tool panel and sticker panels all live in this
 * one layout.
 */
class EditorImageActivity : BaseActivity() {
    companion object {
        const val START_INDEX = 0
    }

    lateinit var binding: ActivityEditorImageBinding
    lateinit var touchGestureHandler: TouchGestureHandler
    lateinit var stickerItemAdapter: StickerListAdapter
    lateinit var stickerIconAdapter: StickerIconAdapter
    lateinit var slideUpAnimation: Animation
    lateinit var slideDownAnimation: Animation
    lateinit var exit: LinkOpenDialog
    lateinit var keyboardHeightProvider: EditorPopupWindow
    lateinit var onBackPressedCallback: ScreenBackCallback
    val initialStickers: ArrayList<String> = ArrayList()
    val loadedStickerPacks: ArrayList<String> = ArrayList()
    var currentMode = EditorMode.STICKER
    var currentTool = EditingToolsModel.NONE

    val stickerOperationListener = StickerEventHandler(this, 2)

    /** Runs the image loading started in onCreate; cancelled in onDestroy. */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * registerForActivityResult has to run while the activity is being constructed, before it is
     * started, so this stays a property initializer. CallbackDispatcher kind 8 reloads
     * Photify.sharedBitmap; any result other than RESULT_OK leaves the current image as it is.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 8))

    /**
     * Back handling depends on currentTool. STICKER discards unapplied stickers and restores the
     * main strip. TEXT may take two presses. Any other tool closes the sub-tool panel or, if none
     * is open, shows the exit dialog.
     */
    fun handleBackPress() {
    // An open sub-tool panel is slid out first, whatever the tool.
    val panelWasOpen = binding.subToolsRecycler.visibility == View.VISIBLE
    if (panelWasOpen) {
        slideOut(binding.subToolsRecycler)
    }
    when (currentTool) {
        EditingToolsModel.STICKER -> {
            binding.titleText.text = getString(2131951737)
            // Every sticker still on the canvas is discarded, not only the one being handled.
            if (binding.editorView.stickers.isNotEmpty()) {
                binding.editorView.stickers.clear()
                binding.editorView.handlingSticker = null
            }
            binding.stickerApplyButton.visibility = View.GONE
            binding.stickerCancelButton.visibility = View.GONE
            // The mode's bar and sticker panel go with it.
            slideOut(binding.topBar)
            binding.wStickers.visibility = View.GONE

            binding.editorView.handlingSticker = null
            slideIn(binding.toolsRecycler)

            binding.editorView.locked = true
            val gg = binding.bottomToolsLayout.id
            // This re-anchors imageContainer with ConstraintSet side constants (3 = TOP, 4 =
            // BOTTOM, 6 = START, 7 = END). Its start and end go to the parent, and its bottom goes
            // to the top of bottomToolsLayout.
            val cw = ConstraintSet()
            cw.clone(binding.editorContainer)
            cw.connect(binding.imageContainer.id, 6, binding.editorContainer.id, 6)
            cw.connect(binding.imageContainer.id, 4, gg, 3)
            cw.connect(binding.imageContainer.id, 7, binding.editorContainer.id, 7)

            cw.applyTo(binding.editorContainer)
            // Drops any stored ConstraintSet so the next layout pass reads the params just written
            // by applyTo.
            binding.editorContainer.setConstraintSet(null)
            binding.editorContainer.requestLayout()
            currentTool = EditingToolsModel.NONE

            scheduleRedraw()
        }

        // If stickers are on the canvas and the apply button is hidden, the first press only shows
        // apply and hides the top bar. The next press, with apply visible, discards the stickers.
        EditingToolsModel.TEXT -> {
            binding.titleText.text = getString(2131951737)
            slideIn(binding.toolsRecycler)
            slideOut(binding.textLayout)
            if (binding.editorView.stickers.isNotEmpty()) {
                when {
                    binding.applyButton.visibility == View.VISIBLE -> {
                        binding.editorView.stickers.clear()
                        binding.applyButton.visibility = View.GONE
                        binding.editorView.handlingSticker = null
                        binding.topBar.visibility = View.VISIBLE
                        currentTool = EditingToolsModel.NONE
                    }

                    else -> {
                        binding.topBar.visibility = View.GONE
                        binding.applyButton.visibility = View.VISIBLE
                    }
                }
            } else {
                binding.topBar.visibility = View.VISIBLE
                binding.applyButton.visibility = View.GONE
                binding.editorView.handlingSticker = null
                binding.editorView.locked = true
                currentTool = EditingToolsModel.NONE
            }
            scheduleRedraw()


            // Whichever branch ran, the cancel button ends hidden and the top bar is slid out.
            binding.stickerCancelButton.visibility = View.GONE
            slideOut(binding.topBar)
        }

        else -> {
            // An open sub-tool panel takes priority, so the exit dialog shows only when nothing was
            // open.
            if (panelWasOpen) {
                binding.subToolsRecycler.visibility = View.GONE
            } else {
                exit = LinkOpenDialog(this@EditorImageActivity)
                exit.show()
                // The window animation is set after show(), once the dialog has created its
                // window.
                exit.window?.setWindowAnimations(2132017450)
            }
        }
    }

    }

    /**
     * Acts as a toggle: if the sub-tool panel is open, this call only closes it. Only EFFECT,
     * SQUARE and DRAW fill it with a fresh adapter. Any other tool slides the panel in with
     * whatever adapter it last had.
     */
    fun showToolPanel(tool: EditingToolsModel?) {
        if (binding.subToolsRecycler.visibility == View.VISIBLE) {
            slideOut(binding.subToolsRecycler)
            binding.subToolsRecycler.visibility = View.GONE
        } else {
            when (tool) {
                EditingToolsModel.EFFECT -> {
                    val a2 = ToolStripAdapter()
                    val aa: MutableList<ToolItem> = ArrayList()
                    a2.tools = aa
                    a2.editorActivity = this@EditorImageActivity
                    aa.add(ToolItem(2131951930, 2131230989, EditingToolsModel.OVERLAY))
                    aa.add(ToolItem(2131951906, 2131230981, EditingToolsModel.NEON))
                    aa.add(ToolItem(2131951838, 2131230974, EditingToolsModel.MOTION))
                    aa.add(ToolItem(2131951667, 2131230921, EditingToolsModel.BG))
                    aa.add(ToolItem(2131951726, 2131230943, EditingToolsModel.CUTOUT))
                    aa.add(ToolItem(2131951674, 2131230922, EditingToolsModel.BLUR))
                    aa.add(ToolItem(2131951759, 2131230954, EditingToolsModel.FRAME))
                    aa.add(
                        ToolItem(
                            2131951946,
                            2131230923,
                            EditingToolsModel.PROFILE
                        )
                    )
                    aa.add(ToolItem(2131951942, 2131230993, EditingToolsModel.PIXLAB))
                    binding.subToolsRecycler.adapter = a2
                }

                EditingToolsModel.SQUARE -> {
                    val a2 = ToolStripAdapter()
                    val aa: MutableList<ToolItem> = ArrayList()
                    a2.tools = aa
                    a2.editorActivity = this@EditorImageActivity
                    aa.add(ToolItem(2131951674, 2131230922, EditingToolsModel.BLURRING))
                    aa.add(ToolItem(2131951985, 2131231010, EditingToolsModel.SPLASH))
                    binding.subToolsRecycler.adapter = a2
                }

                EditingToolsModel.DRAW -> {
                    val a2 = ToolStripAdapter()
                    val aa: MutableList<ToolItem> = ArrayList()
                    a2.tools = aa
                    a2.editorActivity = this@EditorImageActivity
                    aa.add(ToolItem(2131951931, 2131230990, EditingToolsModel.PAINT))
                    aa.add(ToolItem(2131951837, 2131230973, EditingToolsModel.MOSAIC))
                    binding.subToolsRecycler.adapter = a2
                }

                else -> {}
            }
            slideIn(binding.subToolsRecycler)
            binding.subToolsRecycler.visibility = View.VISIBLE
        }
    }

    fun showTextDialog() {
        val colorCode = ContextCompat.getColor(this, 2131100450)

        val args = Bundle().apply {
            putString("extra_input_text", "Test")
            putInt("extra_color_code", colorCode)
        }

        val addTextEditDialogFragment = TextFragmentDialog().apply {
            arguments = args
            textStyle = TextStyle().apply {
                text = ""
                textSize = 30
                fontName = "0.otf"
                // ARGB ints: -1 is opaque white, and backgroundColor 0 is fully transparent.
                // Alphas of 255 are fully opaque.
                textColor = -1
                textAlpha = 255
                backgroundAlpha = 255
                paddingWidth = 12
                backgroundColor = 0
                showBackground = false
                paddingHeight = 8
            }
        }

        addTextEditDialogFragment.show(supportFragmentManager, "TextFragment")
        // show() commits the fragment transaction asynchronously, so the listener is set before
        // the dialog's lifecycle starts.
        addTextEditDialogFragment.listener = StickerEventHandler(this, 3)
    }


    fun setProgressVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.progressLayout.visibility = visibility
    }

    /**
     * Visibility changes at once; the animation does not delay it.
     */
    fun slideOut(view: View) {
        view.visibility = View.GONE
        view.startAnimation(slideDownAnimation)
    }

    fun slideIn(view: View) {
        view.visibility = View.VISIBLE
        view.startAnimation(slideUpAnimation)
    }

    /**
     * Hands the current editor bitmap to the tool screen. The !! throws if editorView has no
     * bitmap yet. An index outside 0..17 does nothing.
     */
    fun openToolAt(toolIndex: Int) {
        Photify.sharedBitmap = binding.editorView.currentBitmap!!
        // Tool index -> (tool screen, value passed as the "open" extra)
        val toolConfigs = mapOf(
            0 to (CropperToolActivity::class.java to "Crop"),
            1 to (FilterToolActivity::class.java to "Filter"),
            2 to (AdjustmentToolActivity::class.java to null),
            3 to (BlurToolActivity::class.java to "Blur"),
            4 to (HslToolActivity::class.java to null),
            5 to (RatioToolActivity::class.java to "Ratio"),
            6 to (MirrorToolActivity::class.java to "Mirror"),
            7 to (BlurSquareToolActivity::class.java to "Square"),
            8 to (SplashSquareToolActivity::class.java to "Square"),
            9 to (OverlayToolActivity::class.java to "Overlay"),
            10 to (NeonToolActivity::class.java to "Neon"),
            11 to (MotionToolActivity::class.java to null),
            12 to (BackgroundToolActivity::class.java to "Background"),
            13 to (FrameToolActivity::class.java to "Frame"),
            14 to (ProfileToolActivity::class.java to "Profile"),
            15 to (PixToolActivity::class.java to "Pix"),
            16 to (MosaicToolActivity::class.java to "Mosaic"),
            17 to (PaintToolActivity::class.java to "Paint")
        )[toolIndex]

        // The "open" extra is null for indices 2, 4 and 11. Indices 7 and 8 both send "Square".
        if (toolConfigs != null) {
            val (activityClass, bundry) = toolConfigs
            val intent = Intent(this, activityClass)
            intent.putExtra("open", bundry)
            // The edited image returns through resultLauncher, which reloads Photify.sharedBitmap.
            resultLauncher.launch(intent)
            if (binding.subToolsRecycler.visibility == View.VISIBLE) {
                slideOut(binding.subToolsRecycler)
            }
        }
    }

    /**
     * A null bitmap is ignored and the current image stays.
     */
    fun loadBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            binding.editorView.setImageSource(bitmap)
            scheduleRedraw()
        }
    }

    fun scheduleRedraw() {
        // The redraw is posted on editorView and runs 300 ms later, after pending layout work.
        binding.editorView.postDelayed(ActivityTask(this, 16), 300L)
    }

    /**
     * Builds names sticker_1..sticker_count, so 51 gives sticker_1..sticker_51. A count of 0 or
     * less gives an empty grid. Each call replaces the adapter, with packName passed to both the
     * adapter and its callbacks.
     */
    fun loadStickerPacks(count: Int, packName: String) {
        loadedStickerPacks.clear()

        for (i in 1..count) {
            loadedStickerPacks.add("sticker_$i")
        }
        stickerItemAdapter = StickerListAdapter(this, packName,
            EditorCallbacks(this, packName)
        )
        stickerItemAdapter.stickers.clear()
        stickerItemAdapter.stickers.addAll(loadedStickerPacks)
        stickerItemAdapter.notifyDataSetChanged()
        binding.stickersRecycler.adapter = stickerItemAdapter
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditorImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // The progress overlay starts visible and the editor view hidden.
        binding.progressLayout.visibility = View.VISIBLE
        binding.editorView.visibility = View.INVISIBLE
        val c = 5
        // Sticker grid with 5 columns.
        binding.stickersRecycler.layoutManager = GridLayoutManager(applicationContext, c)
        binding.stickersRecycler.setHasFixedSize(true)
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        binding.stickerCategoryRecycler.layoutManager = LinearLayoutManager(applicationContext, 0, false)
        binding.applyButton.setOnClickListener(ToolClickListener(10, this@EditorImageActivity, binding))
        binding.stickerApplyButton.setOnClickListener(EditorClickListener(this, 0))
        binding.stickerCancelButton.setOnClickListener(EditorClickListener(this, 1))
        binding.startArrowButton.setOnClickListener(ToggleClickListener(binding, 0))
        binding.endArrowButton.setOnClickListener(ToggleClickListener(binding, 1))
        binding.stickerSeekBar.setOnSeekBarChangeListener(SeekBarDispatcher(this, 0))
        // The category strip holds sticker_1..sticker_15. This list is appended to, not cleared.
        for (i in 1..15) {
            initialStickers.add("sticker_$i")
        }
        // The first pack is shown before any category is picked. selectedIndex START_INDEX (0)
        // marks that first category in the strip.
        loadStickerPacks(51, "amoji")
        stickerIconAdapter = StickerIconAdapter(this, StickerEventHandler(this, 1))
        (stickerIconAdapter.entries as ArrayList<String>).clear()
        (stickerIconAdapter.entries as ArrayList<String>).addAll(initialStickers)
        stickerIconAdapter.notifyDataSetChanged()
        binding.stickerCategoryRecycler.adapter = stickerIconAdapter
        stickerIconAdapter.selectedIndex = START_INDEX
        stickerIconAdapter.notifyDataSetChanged()
        slideDownAnimation = AnimationUtils.loadAnimation(
            applicationContext,
            R.anim.slide_down
        )
        slideUpAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
        // Arabic reads right to left, so the two arrow images are swapped. Only the "ar" language
        // code is checked.
        if (Locale.getDefault().language == "ar") {
            binding.startArrowButton.setImageResource(2131230997)
            binding.endArrowButton.setImageResource(2131231015)
        } else {
            binding.startArrowButton.setImageResource(2131231015)
            binding.endArrowButton.setImageResource(2131230997)
        }
        MobileAds.initialize(this, AdInitListener(this, 0))
        binding.toolsRecycler.layoutManager = LinearLayoutManager(applicationContext, 0, false)
        binding.toolsRecycler.setHasFixedSize(true)
        val adapter = ToolStripAdapter()
        val items: MutableList<ToolItem> = ArrayList()
        adapter.tools = items
        adapter.editorActivity = this@EditorImageActivity
        // This order is the order of the main tool strip.
        items.add(ToolItem(2131951724, 2131230942, EditingToolsModel.CROP))
        items.add(ToolItem(2131951755, 2131230951, EditingToolsModel.FILTER))
        items.add(ToolItem(2131951649, 2131230915, EditingToolsModel.ADJUST))
        items.add(ToolItem(2131951616, 2131230944, EditingToolsModel.EFFECT))
        items.add(ToolItem(2131951778, 2131230959, EditingToolsModel.HSL))
        items.add(ToolItem(2131951989, 2131231013, EditingToolsModel.STICKER))
        items.add(ToolItem(2131951735, 2131230990, EditingToolsModel.DRAW))
        items.add(ToolItem(2131951992, 2131231014, EditingToolsModel.TEXT))
        items.add(ToolItem(2131951986, 2131231007, EditingToolsModel.SQUARE))
        items.add(ToolItem(2131951956, 2131230996, EditingToolsModel.RATIO))
        items.add(ToolItem(2131951835, 2131230972, EditingToolsModel.MIRROR))
        binding.toolsRecycler.adapter = adapter
        if (binding.subToolsRecycler.visibility == View.VISIBLE) slideOut(binding.subToolsRecycler)
        binding.editorView.glSurfaceView
        binding.editorView.glSurfaceView
        val gestureHandler = TouchGestureHandler()
        gestureHandler.editorView = binding.editorView
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val positions: MutableList<PointF?> = ArrayList()
        val previousEvents: MutableList<MotionEvent?> = ArrayList()
        touchGestureHandler = gestureHandler
        binding.imageContainer.setOnTouchListener(ZoomTouchListener(1, binding, this))
        binding.editorView.setOnTouchListener(ZoomTouchListener(0, binding, this))
        // The stored keyboard height is reset to START_INDEX (0) on every creation, before
        // EditorPopupWindow is built.
        val sharedPreferences = applicationContext.getSharedPreferences("photo_editor_app", MODE_PRIVATE)
        sharedPreferences.edit {
            putInt(
                "height_of_keyboard",
                START_INDEX
            )
        }
        keyboardHeightProvider = EditorPopupWindow(this)
        // The int and label passed to each StickerIcon are its own. SCALE and ROTATE share the
        // same int (3) and event 17.
        val deleteIcon = StickerIcon(
            ContextCompat.getDrawable(this, 2131230984)!!,
            0,
            "DELETE"
        )
        deleteIcon.iconEvent = IconAction(14)
        val flip = StickerIcon(
            ContextCompat.getDrawable(this, 2131230988)!!,
            3,
            "SCALE"
        )
        flip.iconEvent = IconAction(17)
        val flipHorizontallyIcon = StickerIcon(
            ContextCompat.getDrawable(this, 2131230986)!!,
            1,
            "FLIP"
        )
        flipHorizontallyIcon.iconEvent = IconAction(16)
        val flip4 = StickerIcon(
            ContextCompat.getDrawable(this, 2131230983)!!,
            2,
            "ALIGN"
        )
        flip4.iconEvent = IconAction(13)
        val flip3 = StickerIcon(ContextCompat.getDrawable(this, 2131230987)!!, 3, "ROTATE")
        flip3.iconEvent = IconAction(17)
        val flip2 = StickerIcon(
            ContextCompat.getDrawable(this, 2131230985)!!,
            1,
            "EDIT"
        )
        flip2.iconEvent = IconAction(15)
        // The order of this list is the order handed to editorView.icons.
        val icons = listOf(deleteIcon, flip, flipHorizontallyIcon, flip2, flip3, flip4)
        binding.editorView.icons = icons
        binding.editorView.constrained = true
        binding.editorView.onStickerOperationListener = stickerOperationListener
        // 16777215 is 0x00FFFFFF, white with zero alpha, so the background is transparent.
        binding.editorView.setBackgroundColor(16777215)
        binding.editorView.locked = false
        binding.editorView.constrained = true
        val intent = intent
        val extras = intent.extras
        // image_path wins over done, and "done" is checked only when image_path is absent. With no
        // extras, nothing is loaded here.
        if (extras != null) {
            val imagePath = extras.getString("image_path")
            val done = extras.getString("done")
            if (imagePath != null) {
                val outputFile = File(imagePath)
                // Only a failure thrown while launching lands in this catch. Exceptions inside
                // LoadImageFileJob are not caught here.
                try {
                    scope.launch { LoadImageFileJob(this@EditorImageActivity, outputFile).run() }
                } catch (e: Exception) {
                    val msg = getString(2131951782)
                    val aa = Toast(this@EditorImageActivity)
                    aa.duration = Toast.LENGTH_SHORT
                    // Gravity 17 is Gravity.CENTER (CENTER_VERTICAL 16 | CENTER_HORIZONTAL 1).
                    aa.setGravity(17, 0, 0)
                    val inflate: View = layoutInflater.inflate(2131558494, null)
                    inflate.findViewById<TextView>(R.id.text).text = msg
                    aa.setView(inflate)
                    aa.show()
                }
            } else if ("done" == done) {
                val bitmap = BitmapHelper.sharedBitmap()
                scope.launch { ApplyBitmapJob(this@EditorImageActivity, bitmap).run() }
            }
        }
        // Registered with this activity as lifecycle owner, so the dispatcher removes it when the
        // activity is destroyed.
        onBackPressedCallback = ScreenBackCallback(this, 1)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val layout = 2131689472
        val layout1 = layout
        menuInflater.inflate(layout1, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHeightProvider.dismiss()
        onBackPressedCallback.remove()
        binding.editorView.stickers.clear()
        scope.cancel()
    }

    /**
     * Home runs the same logic as the back callback. Done hands ContinueAction to the interstitial
     * call, wrapped in AdDismissCallback.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        val HOME_ID = android.R.id.home
        val returnValue: Boolean
        if (itemId == HOME_ID) {
            handleBackPress()
            returnValue = true
        } else if (itemId == R.id.imgSave) {
            val myRunnable = ContinueAction(this, 1)
            InterstitialAdManager.showInterstitial(this@EditorImageActivity, AdDismissCallback(
                myRunnable, 0
            ))
            returnValue = true
        } else {
            returnValue = super.onOptionsItemSelected(item)
        }
        return returnValue
    }
}
