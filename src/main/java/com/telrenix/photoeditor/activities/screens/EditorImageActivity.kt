/*
 * Runs the main photo editing screen: onCreate builds the horizontal tool strip, the sticker
 * grids, the touch handlers and the sticker control icons, then loads the starting image either
 * from a file path or from a shared bitmap. To run a tool, openToolAt copies the editor's current
 * bitmap into Photify.sharedBitmap and launches that tool's activity through resultLauncher.
 * loadBitmap puts a new image into editorView and schedules a redraw. handleBackPress unwinds the
 * sticker or text mode, or an open sub-tool panel, and shows the exit dialog only when none of
 * these is active. Most methods read and write the shared binding, currentTool and the two slide
 * animations, so the animations must be loaded before slideIn or slideOut is called.
 */
package com.telrenix.photoeditor.activities.screens

import app.editor.adapter.ContinueAction
import app.editor.adapter.ToolStripAdapter
import app.editor.adapter.EditorOptionsAdapter
import app.editor.adapter.StickerListAdapter
import app.editor.adapter.ToolClickListener
import app.editor.adapter.ToolItem
import base.BaseActivity
import base.ScreenBackCallback
import dialogs.LinkOpenDialog
import events.IconAction
import imagefile.BitmapHelper
import texttool.TextToolFragment
import gesture.TouchGestureHandler
import app.adjust.EditorPopupWindow
import sticker.StickerIcon
import app.support.EditorCallbacks
import app.dispatch.CallbackDispatcher
import tasks.ActivityTask
import text.TextStyle
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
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

class EditorImageActivity : BaseActivity() {
    companion object {
        /**
         * Used both as the initial selected index of the sticker category list and as the value
         * written for "height_of_keyboard" in onCreate.
         */
        const val START_INDEX = 0
    }

    /**
     * Every lateinit here is assigned in onCreate, except exitDialog, which handleBackPress
     * creates; touching one before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityEditorImageBinding
    lateinit var touchGestureHandler: TouchGestureHandler
    lateinit var stickerItemAdapter: StickerListAdapter
    lateinit var stickerIconAdapter: EditorOptionsAdapter
    lateinit var slideUpAnimation: Animation
    lateinit var slideDownAnimation: Animation
    lateinit var exitDialog: LinkOpenDialog
    lateinit var keyboardHeightProvider: EditorPopupWindow
    lateinit var onBackPressedCallback: ScreenBackCallback
    /**
     * Holds the 15 names sticker_1 to sticker_15 that onCreate copies into the category adapter.
     */
    val initialStickers: ArrayList<String> = ArrayList()
    /**
     * Rebuilt on every loadStickerPacks call, so it only ever holds the names of the most recent
     * pack.
     */
    val loadedStickerPacks: ArrayList<String> = ArrayList()
    var currentMode = EditorMode.STICKER
    /**
     * Decides which branch handleBackPress takes; handleBackPress sets it back to NONE when it
     * leaves sticker mode, and in text mode when the stickers are cleared or there are none.
     */
    var currentTool = EditingToolsModel.NONE

    /**
     * Created once with the activity and attached to editorView in onCreate; the text dialog gets
     * its own StickerListener instead.
     */
    val stickerOperationListener = StickerListener(this, 2)

    /** Runs the image loading started in onCreate; cancelled in onDestroy. */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * registerForActivityResult has to run while the activity is being constructed, before it is
     * started, so this stays a property initializer. CallbackDispatcher kind 8 reloads
     * Photify.sharedBitmap; any result other than RESULT_OK leaves the current image as it is.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 8))

    /**
     * Back handling for both the toolbar home item and the back dispatcher callback, which were
     * registered in onCreate.
     */
    fun handleBackPress() {
    // This is read before slideOut runs, because slideOut sets the panel to GONE at once; without
    // the saved value, the else branch would show the exit dialog even when this press only closed
    // the panel.
    val panelWasOpen = binding.subToolsRecycler.visibility == View.VISIBLE
    if (panelWasOpen) {
        slideOut(binding.subToolsRecycler)
    }
    when (currentTool) {
        EditingToolsModel.STICKER -> {
            binding.titleText.text = getString(R.string.editor_title)
            // Leaving sticker mode drops every sticker placed during the session and removes the
            // selection handle.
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

            // Locks editorView again, since onCreate had left it unlocked.
            binding.editorView.locked = true
            // This re-anchors imageContainer: its start and end go to the parent, and its bottom
            // goes to the top of bottomToolsLayout.
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.editorContainer)
            constraintSet.connect(
                binding.imageContainer.id, ConstraintSet.START, binding.editorContainer.id, ConstraintSet.START
            )
            constraintSet.connect(
                binding.imageContainer.id, ConstraintSet.BOTTOM, binding.bottomToolsLayout.id, ConstraintSet.TOP
            )
            constraintSet.connect(
                binding.imageContainer.id, ConstraintSet.END, binding.editorContainer.id, ConstraintSet.END
            )

            // applyTo writes the cloned and edited constraints back to editorContainer; without
            // the clone first, every other view constraint in the container would be lost.
            constraintSet.applyTo(binding.editorContainer)
            binding.editorContainer.setConstraintSet(null)
            binding.editorContainer.requestLayout()
            currentTool = EditingToolsModel.NONE

            scheduleRedraw()
        }

        EditingToolsModel.TEXT -> {
            binding.titleText.text = getString(R.string.editor_title)
            slideIn(binding.toolsRecycler)
            slideOut(binding.textLayout)
            if (binding.editorView.stickers.isNotEmpty()) {
                // Leaving text mode takes two presses when stickers exist. The first press, while
                // applyButton is hidden, reveals applyButton and keeps the text mode. The second
                // press, with applyButton visible, clears the stickers and resets currentTool to
                // NONE.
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
                exitDialog = LinkOpenDialog(this@EditorImageActivity)
                exitDialog.show()
                exitDialog.window?.setWindowAnimations(R.style.DialogAnimation)
            }
        }
    }

    }

    /**
     * Works as a toggle. If the sub-tool panel is showing, it is closed and nothing else happens.
     * Otherwise the panel is filled for EFFECT, SQUARE or DRAW and then shown. Any other tool,
     * null included, still shows the panel with whatever adapter it had last.
     */
    fun showToolPanel(tool: EditingToolsModel?) {
        if (binding.subToolsRecycler.visibility == View.VISIBLE) {
            slideOut(binding.subToolsRecycler)
            // The GONE here repeats what slideOut already set.
            binding.subToolsRecycler.visibility = View.GONE
        } else {
            // Each case builds a new ToolStripAdapter, so the sub-tool list is rebuilt every time
            // the panel opens. EFFECT gives 9 entries, SQUARE gives 2 and DRAW gives 2.
            when (tool) {
                EditingToolsModel.EFFECT -> {
                    val adapter = ToolStripAdapter()
                    val items: MutableList<ToolItem> = ArrayList()
                    adapter.tools = items
                    adapter.editorActivity = this@EditorImageActivity
                    items.add(ToolItem(R.string.tool_overlay, R.drawable.ic_editor_overlay, EditingToolsModel.OVERLAY))
                    items.add(ToolItem(R.string.tool_neon, R.drawable.ic_editor_neon, EditingToolsModel.NEON))
                    items.add(ToolItem(R.string.tool_motion, R.drawable.ic_editor_motion, EditingToolsModel.MOTION))
                    items.add(ToolItem(R.string.tool_bg, R.drawable.ic_editor_bg, EditingToolsModel.BG))
                    items.add(ToolItem(R.string.tool_cutout, R.drawable.ic_editor_cutout, EditingToolsModel.CUTOUT))
                    items.add(ToolItem(R.string.tool_blur, R.drawable.ic_editor_blur, EditingToolsModel.BLUR))
                    items.add(ToolItem(R.string.tool_frame, R.drawable.ic_editor_frame, EditingToolsModel.FRAME))
                    items.add(
                        ToolItem(
                            R.string.tool_profile,
                            R.drawable.ic_editor_profile,
                            EditingToolsModel.PROFILE
                        )
                    )
                    items.add(ToolItem(R.string.tool_pix, R.drawable.ic_editor_pix, EditingToolsModel.PIXLAB))
                    binding.subToolsRecycler.adapter = adapter
                }

                EditingToolsModel.SQUARE -> {
                    val adapter = ToolStripAdapter()
                    val items: MutableList<ToolItem> = ArrayList()
                    adapter.tools = items
                    adapter.editorActivity = this@EditorImageActivity
                    items.add(ToolItem(R.string.tool_blur, R.drawable.ic_editor_blur, EditingToolsModel.BLURRING))
                    items.add(ToolItem(R.string.tool_splash, R.drawable.ic_editor_splash, EditingToolsModel.SPLASH))
                    binding.subToolsRecycler.adapter = adapter
                }

                EditingToolsModel.DRAW -> {
                    val adapter = ToolStripAdapter()
                    val items: MutableList<ToolItem> = ArrayList()
                    adapter.tools = items
                    adapter.editorActivity = this@EditorImageActivity
                    items.add(ToolItem(R.string.tool_paint, R.drawable.ic_editor_paint, EditingToolsModel.PAINT))
                    items.add(ToolItem(R.string.tool_mosaic, R.drawable.ic_editor_mosaic, EditingToolsModel.MOSAIC))
                    binding.subToolsRecycler.adapter = adapter
                }

                else -> {}
            }
            slideIn(binding.subToolsRecycler)
            binding.subToolsRecycler.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the text entry dialog with a default style: white 30-size text in "0.otf", padding of
     * 12 by 8, and the background switched off.
     */
    fun showTextDialog() {
        val colorCode = ContextCompat.getColor(this, R.color.text_background_color)

        // The bundle carries a preset input string and the background colour resource, which is
        // resolved to an int through ContextCompat so the current theme applies.
        val args = Bundle().apply {
            putString("extra_input_text", "Test")
            putInt("extra_color_code", colorCode)
        }

        val addTextEditDialogFragment = TextToolFragment().apply {
            arguments = args
            textStyle = TextStyle().apply {
                text = ""
                textSize = 30
                fontName = "0.otf"
                // backgroundColor 0 is fully transparent. Alphas of 255 are fully opaque.
                textColor = Color.WHITE
                textAlpha = 255
                backgroundAlpha = 255
                paddingWidth = 12
                backgroundColor = 0
                showBackground = false
                paddingHeight = 8
            }
        }

        addTextEditDialogFragment.show(supportFragmentManager, "TextFragment")
        // The listener is attached to the same fragment instance after show is called, and it
        // handles the dialog's result as StickerListener kind 3.
        addTextEditDialogFragment.listener = StickerListener(this, 3)
    }


    /**
     * GONE, not INVISIBLE, so the hidden progress layout also gives up its space in the layout.
     */
    fun setProgressVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.progressLayout.visibility = visibility
    }

    /**
     * Visibility changes at once; the animation only adds the visual slide, so any check of
     * visibility right after this call already sees GONE.
     */
    fun slideOut(view: View) {
        view.visibility = View.GONE
        view.startAnimation(slideDownAnimation)
    }

    /**
     * As with slideOut, the view counts as VISIBLE as soon as the call returns.
     */
    fun slideIn(view: View) {
        view.visibility = View.VISIBLE
        view.startAnimation(slideUpAnimation)
    }

    /**
     * Maps a position in the tool list to a tool activity. Indices 0 to 17 launch a screen; any
     * other index finds no entry in the map, so nothing launches and the panel stays as it was.
     * For example, openToolAt(8) starts SplashSquareToolActivity with "open" set to "Square", and
     * openToolAt(2) passes a null "open" extra.
     */
    fun openToolAt(toolIndex: Int) {
        // This runs before the index is checked, so even an index with no entry overwrites the
        // shared bitmap. It throws a NullPointerException if the editor has no bitmap yet.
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

        if (toolConfigs != null) {
            val (activityClass, openExtra) = toolConfigs
            val intent = Intent(this, activityClass)
            intent.putExtra("open", openExtra)
            // The tool returns through resultLauncher, whose callback decides whether the edited
            // image replaces the current one.
            resultLauncher.launch(intent)
            if (binding.subToolsRecycler.visibility == View.VISIBLE) {
                slideOut(binding.subToolsRecycler)
            }
        }
    }

    /**
     * A null bitmap is ignored, which keeps both the current image and the pending redraw
     * unchanged.
     */
    fun loadBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            binding.editorView.setImageSource(bitmap)
            scheduleRedraw()
        }
    }

    /**
     * Posts ActivityTask kind 16 on editorView's message queue with a 300 ms delay. The task runs
     * on the main thread after layout has had time to settle, and nothing cancels it if the view
     * is detached first.
     */
    fun scheduleRedraw() {
        binding.editorView.postDelayed(ActivityTask(this, 16), 300L)
    }

    /**
     * Fills the sticker grid with names built from count. For example, count 51 gives sticker_1 up
     * to sticker_51, and a count of 0 or less gives an empty grid. A new StickerListAdapter and
     * EditorCallbacks are created on every call, both bound to packName.
     */
    fun loadStickerPacks(count: Int, packName: String) {
        loadedStickerPacks.clear()

        for (i in 1..count) {
            loadedStickerPacks.add("sticker_$i")
        }
        stickerItemAdapter = StickerListAdapter(this, packName,
            EditorCallbacks(this, packName)
        )
        // The adapter is new at this point; the clear only makes sure its list holds exactly the
        // pack names.
        stickerItemAdapter.stickers.clear()
        stickerItemAdapter.stickers.addAll(loadedStickerPacks)
        stickerItemAdapter.notifyDataSetChanged()
        binding.stickersRecycler.adapter = stickerItemAdapter
    }

    /**
     * The order of steps matters here. The binding must exist before any view is touched, and the
     * slide animations must be loaded before the slideOut call further down. The editor stays
     * invisible behind the progress layout until the image load job runs.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditorImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        binding.progressLayout.visibility = View.VISIBLE
        binding.editorView.visibility = View.INVISIBLE
        // Stickers show in a 5-column grid. Categories show in a horizontal row.
        binding.stickersRecycler.layoutManager = GridLayoutManager(applicationContext, 5)
        binding.stickersRecycler.setHasFixedSize(true)
        binding.stickerCategoryRecycler.layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // The three listener types here are chosen by the integer kind passed to each one. The
        // start and end arrow buttons share one class and differ only by kind 0 or 1.
        binding.applyButton.setOnClickListener(ToolClickListener(10, this@EditorImageActivity, binding))
        binding.stickerApplyButton.setOnClickListener(EditorClickListener(this, 0))
        binding.stickerCancelButton.setOnClickListener(EditorClickListener(this, 1))
        binding.startArrowButton.setOnClickListener(ToggleClickListener(binding, 0))
        binding.endArrowButton.setOnClickListener(ToggleClickListener(binding, 1))
        binding.stickerSeekBar.setOnSeekBarChangeListener(SeekBarDispatcher(this, 0))
        // These run before the category adapter is filled, because that adapter copies this list.
        for (i in 1..15) {
            initialStickers.add("sticker_$i")
        }
        // The first sticker pack shown is "amoji" with 51 items.
        loadStickerPacks(51, "amoji")
        // Both the entries list and selectedIndex are set, with a notifyDataSetChanged after each,
        // so the first category is drawn as selected.
        stickerIconAdapter = EditorOptionsAdapter(this, StickerListener(this, 1))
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
        // For an Arabic locale the two arrow images are swapped, so each arrow points the right
        // way in a right-to-left layout.
        if (Locale.getDefault().language == "ar") {
            binding.startArrowButton.setImageResource(R.drawable.left_icon)
            binding.endArrowButton.setImageResource(R.drawable.right_icon)
        } else {
            binding.startArrowButton.setImageResource(R.drawable.right_icon)
            binding.endArrowButton.setImageResource(R.drawable.left_icon)
        }
        // Starts the Mobile Ads SDK early, because the save action shows an interstitial ad.
        MobileAds.initialize(this, AdInitListener(this, 0))
        binding.toolsRecycler.layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        binding.toolsRecycler.setHasFixedSize(true)
        // The main strip has 11 tools. The EFFECT, DRAW and SQUARE entries stand for the groups
        // that showToolPanel opens as sub-tool panels.
        val adapter = ToolStripAdapter()
        val items: MutableList<ToolItem> = ArrayList()
        adapter.tools = items
        adapter.editorActivity = this@EditorImageActivity
        items.add(ToolItem(R.string.tool_crop, R.drawable.ic_editor_crop, EditingToolsModel.CROP))
        items.add(ToolItem(R.string.tool_filter, R.drawable.ic_editor_filter, EditingToolsModel.FILTER))
        items.add(ToolItem(R.string.tool_adjust, R.drawable.ic_editor_adjust, EditingToolsModel.ADJUST))
        items.add(ToolItem(R.string.tool_effect, R.drawable.ic_editor_effect, EditingToolsModel.EFFECT))
        items.add(ToolItem(R.string.tool_hsl, R.drawable.ic_editor_hsl, EditingToolsModel.HSL))
        items.add(ToolItem(R.string.tool_sticker, R.drawable.ic_editor_sticker, EditingToolsModel.STICKER))
        items.add(ToolItem(R.string.tool_draw, R.drawable.ic_editor_paint, EditingToolsModel.DRAW))
        items.add(ToolItem(R.string.tool_text, R.drawable.ic_editor_text, EditingToolsModel.TEXT))
        items.add(ToolItem(R.string.tool_square, R.drawable.ic_editor_square, EditingToolsModel.SQUARE))
        items.add(ToolItem(R.string.tool_ratio, R.drawable.ic_editor_ratio, EditingToolsModel.RATIO))
        items.add(ToolItem(R.string.tool_mirror, R.drawable.ic_editor_mirror, EditingToolsModel.MIRROR))
        binding.toolsRecycler.adapter = adapter
        if (binding.subToolsRecycler.visibility == View.VISIBLE) slideOut(binding.subToolsRecycler)
        // The handler is tied to editorView. Touches on the container and on the editor both go to
        // ZoomTouchListener, as kinds 1 and 0.
        val gestureHandler = TouchGestureHandler()
        gestureHandler.editorView = binding.editorView
        touchGestureHandler = gestureHandler
        binding.imageContainer.setOnTouchListener(ZoomTouchListener(1, binding, this))
        binding.editorView.setOnTouchListener(ZoomTouchListener(0, binding, this))
        // Resets the stored keyboard height to 0 every time the screen is created, before the
        // EditorPopupWindow is built.
        val sharedPreferences = applicationContext.getSharedPreferences("photo_editor_app", MODE_PRIVATE)
        sharedPreferences.edit {
            putInt(
                "height_of_keyboard",
                START_INDEX
            )
        }
        keyboardHeightProvider = EditorPopupWindow(this)
        // The six control icons are created with a drawable, an integer position and a name, and
        // each gets its own IconAction code. editorView receives them as a single list.
        val deleteIcon = StickerIcon(
            ContextCompat.getDrawable(this, R.drawable.sticker_delete)!!,
            0,
            "DELETE"
        )
        deleteIcon.iconEvent = IconAction(14)
        val scaleIcon = StickerIcon(
            ContextCompat.getDrawable(this, R.drawable.sticker_scale)!!,
            3,
            "SCALE"
        )
        scaleIcon.iconEvent = IconAction(17)
        val flipIcon = StickerIcon(
            ContextCompat.getDrawable(this, R.drawable.sticker_flip)!!,
            1,
            "FLIP"
        )
        flipIcon.iconEvent = IconAction(16)
        val alignIcon = StickerIcon(
            ContextCompat.getDrawable(this, R.drawable.sticker_align)!!,
            2,
            "ALIGN"
        )
        alignIcon.iconEvent = IconAction(13)
        val rotateIcon = StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_rotate)!!, 3, "ROTATE")
        rotateIcon.iconEvent = IconAction(17)
        val editIcon = StickerIcon(
            ContextCompat.getDrawable(this, R.drawable.sticker_edit)!!,
            1,
            "EDIT"
        )
        editIcon.iconEvent = IconAction(15)
        val icons = listOf(deleteIcon, scaleIcon, flipIcon, editIcon, rotateIcon, alignIcon)
        binding.editorView.icons = icons
        // The editor starts constrained and unlocked; leaving sticker mode in handleBackPress
        // locks it again.
        binding.editorView.constrained = true
        binding.editorView.onStickerOperationListener = stickerOperationListener
        binding.editorView.setBackgroundColor(16777215)
        binding.editorView.locked = false
        binding.editorView.constrained = true
        // "image_path" takes precedence. A shared bitmap is used only when no path is given and
        // "done" equals "done". With no extras at all, the progress layout stays up and nothing is
        // loaded here.
        val extras = intent.extras
        if (extras != null) {
            val imagePath = extras.getString("image_path")
            val done = extras.getString("done")
            if (imagePath != null) {
                val outputFile = File(imagePath)
                try {
                    // The file is loaded inside the coroutine on the main dispatcher, which
                    // onDestroy cancels.
                    scope.launch { LoadImageFileJob(this@EditorImageActivity, outputFile).run() }
                } catch (e: Exception) {
                    val msg = getString(R.string.image_load_failed)
                    // The failure message uses a custom toast layout, centred on the screen.
                    val toast = Toast(this@EditorImageActivity)
                    toast.duration = Toast.LENGTH_SHORT
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    val toastView: View = layoutInflater.inflate(R.layout.toast_design, null)
                    toastView.findViewById<TextView>(R.id.text).text = msg
                    toast.setView(toastView)
                    toast.show()
                }
            } else if ("done" == done) {
                val bitmap = BitmapHelper.sharedBitmap()
                scope.launch { ApplyBitmapJob(this@EditorImageActivity, bitmap).run() }
            }
        }
        // Registered with this activity as lifecycle owner, and also removed by hand in onDestroy.
        onBackPressedCallback = ScreenBackCallback(this, 1)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_save, menu)
        return true
    }

    /**
     * Tears down what onCreate set up. It dismisses the popup window so it does not leak the
     * window, drops the stickers, and cancels the scope so that no load job touches a destroyed
     * activity.
     */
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
        val returnValue: Boolean
        if (itemId == android.R.id.home) {
            handleBackPress()
            returnValue = true
        } else if (itemId == R.id.imgSave) {
            val myRunnable = ContinueAction(this, 1)
            InterstitialAdManager.showInterstitial(this@EditorImageActivity, AdDismissCallback(
                myRunnable, 0
            ))
            returnValue = true
        } else {
            // Menu items other than home and save go to the default handling.
            returnValue = super.onOptionsItemSelected(item)
        }
        return returnValue
    }
}
