/*
 * Shows the shared bitmap beside a style image that the user swaps from a list of 91 bundled webp
 * assets, tints with a color from a small color list, or replaces through a gallery pick. onCreate
 * sets up the toolbar, then the views, then the style list, and registers the back callback last,
 * all inside one try block. Once the preview container has a size, loadPix runs in the background,
 * but only when the container is wider than tall. Saving shares the modulo-3 interstitial counter
 * with the other tool screens.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.editor.adapter.ColorItem
import app.editor.adapter.ColorPickListener
import app.editor.adapter.ContinueAction
import app.editor.adapter.ResourceListAdapter
import app.editor.adapter.SmallColorAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.databinding.ActivityPixToolBinding
import app.dispatch.CallbackDispatcher
import imagefile.BitmapHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listeners.OnItemSelectedListener

class PixToolActivity : BaseToolActivity(), ColorPickListener, OnItemSelectedListener {
    lateinit var binding: ActivityPixToolBinding
    private lateinit var onBackPressedCallback: ScreenBackCallback
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val styleNames = java.util.ArrayList<String>()
    /**
     * Registered as a field so the launcher exists before the activity starts, as result
     * registration requires; picked results go to a CallbackDispatcher built with this activity.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 15))
    private lateinit var resourceListAdapter: ResourceListAdapter

    override fun onColorPicked(colorItem: ColorItem) {
        // Only the style image is tinted by the color filter; the original image is left as is.
        binding.styleImage.setColorFilter(colorItem.color)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        try {
            binding = ActivityPixToolBinding.inflate(layoutInflater)
            setContentView(binding.getRoot())
            setupToolbar()
            setupViews()
            setupStyleList()
            // Created after the views exist and registered last, so the callback is added only if
            // every earlier setup step finished without throwing.
            onBackPressedCallback = ScreenBackCallback(this,
                21
            )
            onBackPressedDispatcher.addCallback(
                this, onBackPressedCallback
            )
        } catch (e: Exception) {
            e.message
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.saveonly_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        // Removing the callback detaches it from the back dispatcher, alongside cancelling any
        // loadPix work still in scope.
        onBackPressedCallback.remove()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        if (itemId == android.R.id.home) {
            finish()

        } else if (itemId == R.id.save) {
            val action = ContinueAction(this, 16)
            // Every third save shows an interstitial first
            val sharedPreferences = getSharedPreferences("photo_editor_app", 0)
            val newClickCount = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
            sharedPreferences.edit().putInt("key_click_counter", newClickCount).apply()
            if (getSharedPreferences(
                    "photo_editor_app",
                    0
                ).getInt("key_click_counter", 0) == 0
            ) {
                val adCallback = AdDismissCallback(
                    action, 17
                )
                InterstitialAdManager.showInterstitial(this, adCallback)
            } else {
                action.invoke()
            }

        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setupViews() {
        try {
            val sharedBitmap = BitmapHelper.sharedBitmap()
            val originalBitmap = sharedBitmap
            binding.originalImage.setImageBitmap(originalBitmap)
            // The first style asset is shown by default, matching the index 1 that setupStyleList
            // selects.
            binding.styleImage.setImageBitmap(
                BitmapHelper.decodeAsset(this,
                    "pix/style_1.webp"
                ))
            // Orientation 0 is horizontal, not reversed, for both the color list and the style
            // list.
            binding.colorList.setLayoutManager(
                LinearLayoutManager(
                    this, 0, false
                )
            )

            val adapter = SmallColorAdapter(this, this)
            binding.colorList.setAdapter(adapter)
            binding.styleList.setLayoutManager(
                LinearLayoutManager(
                    this, 0, false
                )
            )

            // The container has its size once laid out, so the check waits for that
            binding.previewContainer.post {
                val width = binding.previewContainer.getWidth()
                // Only a landscape container starts loadPix: a 1080 by 600 container runs it,
                // while a 600 by 1080 one loads nothing.
                if (width > binding.previewContainer.getHeight()) {
                    // loadPix runs on Dispatchers.Default within scope, so the cancel in onDestroy
                    // reaches it.
                    scope.launch(Dispatchers.Default) { loadPix() }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    override fun onItemSelected(position: Int) {
        try {
            // Position 0 opens the gallery picker
            if (position == 0) {
                val intent = Intent(
                    "android.intent.action.PICK"
                ).setType("image/*")
                pickImageLauncher.launch(intent)
                return
            } else {
                // Any other position maps straight to an asset name, e.g. position 7 loads
                // pix/style_7.webp; the list itself only names styles 1 to 91.
                binding.styleImage.setImageBitmap(
                    BitmapHelper.decodeAsset(this,
                        "pix/style_$position.webp"
                    ))
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun setupStyleList() {
        // Builds 91 names, style_1 through style_91, one for each asset position 1..91 that
        // onItemSelected can load.
        for (i in 1..91) {
            styleNames.add("style_$i")
        }

        // This activity is passed both as the context and as the last argument, the
        // OnItemSelectedListener that onItemSelected implements.
        resourceListAdapter = ResourceListAdapter(
            this, R.drawable.ic_blank, false, this)
        resourceListAdapter.setItems(styleNames)
        binding.styleList.setAdapter(resourceListAdapter)
        // Index 1 is pre-selected to match style_1, which setupViews has already shown.
        resourceListAdapter.setSelectedIndex(1)
    }

    companion object {
        const val pickRequestCode = 0
    }
}
