/*
 * Sets up a free-hand painting screen over the shared bitmap: the paint view shows that bitmap as
 * both its image and its background, two sliders and a color list feed brush settings into it, and
 * a tool list and an action button pass taps to delegates. Work started in scope is cancelled in
 * onDestroy. Saving advances a modulo-3 counter in shared preferences, kept under the same key as
 * the sibling tool screens, and every third save shows an interstitial before the continue action.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.dispatch.MultiRoleDelegate
import app.editor.adapter.ColorItem
import app.editor.adapter.ColorPickListener
import app.editor.adapter.ContinueAction
import app.editor.adapter.EditorOptionsAdapter
import app.editor.adapter.SmallColorAdapter
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.databinding.ActivityPaintToolBinding
import dialogs.ClickActionListener
import imagefile.BitmapHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.tabs.ImageTools
import java.util.Locale

class PaintToolActivity : BaseToolActivity(), ColorPickListener {

    lateinit var binding: ActivityPaintToolBinding
    /**
     * Main-dispatched scope with a SupervisorJob, so one failing child does not cancel the others;
     * it lives until onDestroy cancels it.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val backCallback = ScreenBackCallback(this,
        20
    )

    override
    fun onColorPicked(colorItem: ColorItem) {
        binding.paintView.setBrushColor(
            colorItem.color
        )
        // Color and opacity are set separately on the paint view, so the slider's current opacity
        // is pushed again after every color change to keep the brush matched to the slider.
        val brushOpacity = binding.opacitySeekBar.progress
        binding.paintView.setBrushOpacity(brushOpacity)
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaintToolBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        setupToolbar()

        val language = Locale.getDefault().getLanguage()

        // Arabic gets the mirrored icon
        if (language.startsWith("ar")) {
            binding.actionButton.setImageResource(R.drawable.left_icon)
        } else {
            binding.actionButton.setImageResource(R.drawable.right_icon)
        }

        val sharedBitmap = BitmapHelper.sharedBitmap()
        val originalBitmap = sharedBitmap

        // The same shared bitmap is read twice: once as the displayed image and once wrapped as
        // the view's background drawable.
        binding.paintView.setImageBitmap(originalBitmap)

        val foregroundDrawable = BitmapDrawable(resources, BitmapHelper.sharedBitmap())
        binding.paintView.setBackground(foregroundDrawable)
        // Starting brush is type 1 with stroke width 12, and the sliders change opacity and size
        // from there.
        binding.paintView.setBrushType(1)
        binding.paintView.setBrushStrokeWidth(12f)

        binding.actionButton.setOnClickListener(
            ClickActionListener(this, 6))

        // Both sliders use the same listener wrapper with argument 2; only the callback's second
        // argument, 0 here and 1 for size, tells them apart.
        binding.opacitySeekBar.setOnSeekBarChangeListener(
            SeekBarListener(
                2, BrushSettingCallback(
                    this, 0
                )
            )
        )

        binding.sizeSeekBar.setOnSeekBarChangeListener(
            SeekBarListener(
                2, BrushSettingCallback(
                    this, 1
                )
            )
        )

        binding.colorList.setAdapter(SmallColorAdapter(this, this))

        binding.toolList.setAdapter(EditorOptionsAdapter(this,
            ImageTools.buildToolModels(this, R.array.options_paint_main_icons, R.array.options_paint_main),
            MultiRoleDelegate(
                this, 14
            )))

        // loadPaintTool runs on Dispatchers.Default, off the main thread, inside the scope that
        // onDestroy cancels.
        scope.launch(
            Dispatchers.Default
        ) { loadPaintTool() }

        onBackPressedDispatcher.addCallback(
            this,
            backCallback
        )
    }

    override
    fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.saveonly_menu, menu)
        return true
    }

    override
    fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        // Home closes the screen, and any item that is neither home nor save falls through to the
        // base class.
        if (itemId == android.R.id.home) {
            finish()
        } else {
            if (itemId != R.id.save) {
                return super.onOptionsItemSelected(item)
            }
            val action = ContinueAction(this, 15)
            // Every third save shows an interstitial first
            val sharedPreferences = getSharedPreferences("photo_editor_app", 0)
            // The counter cycles through 0, 1 and 2: a stored 2 becomes (2+1)%3 = 0, which shows
            // the ad, while a stored 0 or 1 becomes 1 or 2 and continues directly.
            val newClickCount = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
            sharedPreferences.edit().putInt("key_click_counter", newClickCount).apply()
            // apply() updates the in-memory preferences at once, so this read already sees
            // newClickCount before the disk write finishes.
            if (getSharedPreferences(
                    "photo_editor_app",
                    0
                ).getInt("key_click_counter", 0) == 0
            ) {
                val adCallback = AdDismissCallback(
                    action, 16
                )
                // The continue action is handed to the ad's callback instead of being invoked
                // here.
                InterstitialAdManager.showInterstitial(this, adCallback)
            } else {
                action.invoke()
            }
        }
        return true
    }
}
