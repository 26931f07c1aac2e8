/*
 * Hosts the mirror editor, where a MirrorView sized to a window-wide square shows the image in
 * flat or 3D mirror modes. onCreate builds the view, fills the style list via loadPresets and
 * wires the tool options; taps on a style come back through onItemSelected. That method maps a
 * flat list position straight to a MirrorView mode, or hands 3D positions to applyMirrorMode,
 * which also decodes an overlay icon into the view's bitmap. Saving renders the mirror container
 * into a bitmap, places it in Photify.sharedBitmap and finishes with a result.
 */
package com.telrenix.photoeditor.activities.tools

import app.dispatch.MultiRoleDelegate
import app.editor.adapter.EditorOptionsAdapter
import app.editor.adapter.ResourceListAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.window.layout.WindowMetricsCalculator
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.databinding.ActivityMirrorToolBinding
import listeners.OnItemSelectedListener
import app.tabs.ImageTools

class MirrorToolActivity : BaseToolActivity(), OnItemSelectedListener {
    lateinit var binding: ActivityMirrorToolBinding
    lateinit var resourceListAdapter: ResourceListAdapter
    /**
     * Chooses the branch in onItemSelected; it is set to false in onCreate.
     */
    var is3D = false
    /**
     * Both sizes start at 0 and are filled in onCreate before the MirrorView is built with them.
     */
    var viewWidth = 0
    var viewHeight = 0
    lateinit var miror: MirrorView

    val modeItems = ArrayList<String>()
    /**
     * Each drawable is listed twice, so positions 2k and 2k+1 share one icon; for example,
     * positions 4 and 5 both use mirror_3d_3.
     */
    val iconResIds = intArrayOf(
        R.drawable.mirror_3d_1, R.drawable.mirror_3d_1, R.drawable.mirror_3d_2, R.drawable.mirror_3d_2,
        R.drawable.mirror_3d_3, R.drawable.mirror_3d_3, R.drawable.mirror_3d_4, R.drawable.mirror_3d_4,
        R.drawable.mirror_3d_5, R.drawable.mirror_3d_5, R.drawable.mirror_3d_6, R.drawable.mirror_3d_6,
        R.drawable.mirror_3d_7, R.drawable.mirror_3d_7, R.drawable.mirror_3d_8, R.drawable.mirror_3d_8,
        R.drawable.mirror_3d_9, R.drawable.mirror_3d_9, R.drawable.mirror_3d_10, R.drawable.mirror_3d_10
    )
    val mirrorMatrix = Matrix()
    val rotationMatrix = Matrix()
    val scaleMatrix = Matrix()
    val tempMatrix = Matrix()
    val spacingX = 16.0f
    val spacingY = 16.0f

    /**
     * The list is named mirror_1 up to mirror_20 in 3D mode or up to mirror_15 otherwise, and a
     * fresh adapter replaces the recycler's previous one.
     */
    fun loadPresets(is3d: Boolean) {
        val list = modeItems
        // modeItems is reused, so it is cleared to keep names from an earlier call from piling up.
        list.clear()
        if (is3d) {
            for (i in 1..20) {
                list.add("mirror_$i")
            }
        } else {
            for (i in 1..15) {
                list.add("mirror_$i")
            }
        }
        resourceListAdapter = ResourceListAdapter(this, 0, is3d, this)
        resourceListAdapter.setItems(list)
        binding.stylesRecycler.adapter = resourceListAdapter
    }

    fun applyMirrorMode(modeIndex: Int) {
        miror.d3Mode = true
        // Positions 20 to 25 keep their number, positions above 26 drop by 4 (27 gives 23), and
        // every other position, including 26, picks mode 0 when even and mode 1 when odd.
        if (modeIndex in 20..25) {
            miror.currentMode = modeIndex
        } else if (modeIndex > 26) {
            miror.currentMode = modeIndex - 4
        } else if (modeIndex % 2 == 0) {
            miror.currentMode = 0
        } else {
            miror.currentMode = 1
        }
        miror.update(viewWidth, viewHeight, false)
        val iconResId = iconResIds[modeIndex]
        val options = BitmapFactory.Options()
        // Allocate a mutable target bitmap to decode into when there is no usable one
        if (miror.btm == null || miror.btm!!.isRecycled) {
            options.inJustDecodeBounds = true
            options.inMutable = true
            BitmapFactory.decodeResource(resources, iconResId, options)
            miror.btm = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888)
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = 1
        // Decoding into the existing bitmap through inBitmap reuses its memory instead of
        // allocating one per selection.
        options.inBitmap = miror.btm
        try {
            miror.btm = BitmapFactory.decodeResource(resources, iconResId, options)
        } catch (err: Exception) {
            err.toString()
            if (miror.btm != null && !miror.btm!!.isRecycled) {
                miror.btm!!.recycle()
            }
            miror.btm = BitmapFactory.decodeResource(resources, iconResId)
        }
        miror.postInvalidate()
    }

    override fun onItemSelected(selectedMode: Int) {
        when (is3D) {
            false -> {
                // Maps the flat list position to a MirrorView mode, so list order and mode numbers
                // differ; for example, position 2 gives mode 8, while 0 and anything above 13 give
                // mode 0.
                miror.currentMode = when (selectedMode) {
                    1 -> 1
                    2 -> 8
                    3 -> 10
                    4 -> 3
                    5 -> 2
                    6 -> 11
                    7 -> 9
                    8 -> 4
                    9 -> 5
                    10 -> 6
                    11 -> 7
                    12 -> 12
                    13 -> 13
                    else -> 0
                }
                miror.d3Mode = false
                miror.update(viewWidth, viewHeight, true)
            }
            true -> applyMirrorMode(selectedMode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMirrorToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The mirror canvas defaults to a square as wide as the window
        val windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
        val screenWidth = windowMetrics.bounds.width()
        val squareSide = windowMetrics.bounds.width()
        // viewWidth and viewHeight both take the window width, which gives the square canvas.
        if (viewWidth <= 0) {
            viewWidth = screenWidth
        }
        if (viewHeight <= 0) {
            viewHeight = squareSide
        }
        setupToolbar()
        onBackPressedDispatcher.addCallback(this, ScreenBackCallback(this, 15))
        miror = MirrorView(this, this, viewWidth, viewHeight)
        binding.mirrorContainer.addView(miror)
        // The container is raised first and the controls after it, so the controls are drawn above
        // the mirror view.
        binding.mirrorContainer.bringToFront()
        binding.controlsLayout.bringToFront()
        is3D = false
        // Starts in flat mode, with 15 presets.
        loadPresets(false)
        val optionsAdapter = EditorOptionsAdapter(
            this,
            ImageTools.buildToolModels(this, R.array.mirror_options_icons, R.array.mirror_options_name),
            MultiRoleDelegate(this, 11)
        )
        binding.toolsRecycler.adapter = optionsAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var returnValue = true
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            finish()
        } else if (itemId == R.id.imgSave) {
            // Draws the mirror container at its current on-screen size.
            val fl = binding.mirrorContainer
            val config = Bitmap.Config.ARGB_8888
            val tempBitmap = Bitmap.createBitmap(fl.width, fl.height, config)
            fl.draw(Canvas(tempBitmap))
            val previousBitmap = Photify.sharedBitmap
            val container = binding.mirrorContainer
            val resultBitmap = Bitmap.createBitmap(container.width, container.height, config)
            container.draw(Canvas(resultBitmap))
            // The rendered container becomes the shared bitmap that EditorImageActivity is
            // returned to.
            Photify.sharedBitmap = resultBitmap
            val resultIntent = Intent(this, EditorImageActivity::class.java).putExtra("done", "done")
            // -1 is Activity.RESULT_OK, and the "done" extra goes with it.
            setResult(-1, resultIntent)
            finish()
        } else {
            returnValue = super.onOptionsItemSelected(item)
        }
        return returnValue
    }
}
