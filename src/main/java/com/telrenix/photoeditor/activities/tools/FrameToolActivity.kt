/*
 * Lays a decorative frame image over the shared photo and lets the user switch frames from a list.
 * setupPreview shows the shared bitmap cropped to fill its view and loads frame/style_1.webp as
 * the default overlay. Once layout is done, it also starts frameToolInitCoroutine on a background
 * dispatcher if the preview container is wider than it is tall. Choosing list item n swaps the
 * overlay to frame/style_n.webp, while item 0 launches the system image picker, whose result goes
 * to CallbackDispatcher. The back callback registered in setupPreview also handles the toolbar
 * home button, and the done item uses the same stored three-click interstitial counter as the
 * other tool screens.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ContinueAction
import app.editor.adapter.ResourceListAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.activities.screens.SeekBarDispatcher
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityFrameToolBinding
import imagefile.BitmapHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.activity.result.contract.ActivityResultContracts
import app.dispatch.CallbackDispatcher
import listeners.OnItemSelectedListener

class FrameToolActivity : BaseToolActivity(), OnItemSelectedListener {

    companion object {
        const val INITIAL_VALUE = 0
    }

    lateinit var binding: ActivityFrameToolBinding

    //Resource adapter
    lateinit var resourceListAdapter: ResourceListAdapter
    val styleNames = ArrayList<String>()

    //Image picker launcher
    val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 10))

    //Back pressed
    lateinit var onBackPressedCallback: ScreenBackCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Inflate binding
        binding = ActivityFrameToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar() // Use from BaseToolActivity

        //Setup components
        try {
            // An error in any step is reported through showError, and the screen stays open with
            // whatever was set up so far.
            setupPreview()

            //SeekBar
            val seekbarListenerDispatcher = SeekBarDispatcher(this, 5)
            binding.seekBar.setOnSeekBarChangeListener(seekbarListenerDispatcher)

            //Adapter
            setupStyleList()

        }catch (e:Exception){
            showError(e)
        }
    }


    //Show error
    fun showError(e:Exception){
        e.printStackTrace()
        // If the exception message is null, Kotlin string concatenation prints it as the text
        // null.
        Toast.makeText(this, "An error occurred: " + e.message, Toast.LENGTH_LONG).show()
    }


    //Setup style list
    fun setupStyleList() {
        // Fifty names, style_1 to style_50, numbered the same way as the frame asset names that
        // onItemSelected decodes.
        for (index in 1..50) {
            styleNames.add("style_$index")
        }

        resourceListAdapter = ResourceListAdapter(
            this,
            R.drawable.ic_blank,
            false,
            this
        ).apply {
            setItems(styleNames)
        }

        binding.styleList.adapter = resourceListAdapter

        // Highlights item 1 to match the style_1 frame that setupPreview has already loaded.
        resourceListAdapter.setSelectedIndex(1)
    }

    //Setup preview
    fun setupPreview() {
        val iv = binding.photoView
        iv.setImageBitmap(BitmapHelper.sharedBitmap())

        val previewContainer = binding.previewContainer
        // The container has its size once laid out, so the check waits for that
        previewContainer.post {
            // A square container counts as portrait, since only a strictly larger width starts the
            // coroutine.
            val isLandscape = (previewContainer.width > previewContainer.height)

            if (isLandscape) {
                // Dispatchers.Default keeps this work off the main thread. Launching in
                // lifecycleScope cancels it when the activity is destroyed.
                lifecycleScope.launch(Dispatchers.Default) {
                    frameToolInitCoroutine()
                }
            }
        }
        // CENTER_CROP scales the photo to fill the view and crops whatever overflows.
        iv.scaleType = ImageView.ScaleType.CENTER_CROP

        binding.frameImage.setImageBitmap(BitmapHelper.decodeAsset(this, "frame/style_1.webp"))


        // Back press handling
        onBackPressedCallback = ScreenBackCallback(this, 13)
        // Passing the activity as lifecycle owner ties the callback to this activity's lifecycle.
        // onDestroy also removes it explicitly.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

    }

    //Style selection listener
    override fun onItemSelected(selectedIndex: Int) {
        try {
            if (selectedIndex == INITIAL_VALUE) {
                // Index 0 opens the image picker
                val pickIntent = Intent(Intent.ACTION_PICK).setType("image/*")
                imagePickerLauncher.launch(pickIntent)
            } else {
                // A specific style selected — load the frame style
                val resourceId = selectedIndex

                // For example, index 12 loads frame/style_12.webp over the photo.
                binding.frameImage.setImageBitmap(BitmapHelper.decodeAsset(this, "frame/style_$resourceId.webp"))
            }
        } catch (e:Exception){
            showError(e)
        }
    }




    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.saving_handler, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // The isInitialized check below is needed because setupPreview can throw before it assigns
        // the back callback, and onCreate only reports that error.
        try {
            // Clear drawables from ImageViews
            binding.photoView.setImageDrawable(null)
            binding.frameImage.setImageDrawable(null)

            // Release back callback if initialized
            if (::onBackPressedCallback.isInitialized) {
                onBackPressedCallback.remove()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The home button goes through the same back callback as the system back action
                // instead of finishing directly.
                onBackPressedCallback.handleOnBackPressed()
                true
            }

            R.id.menu_done -> {
                // Finalize and continue processing
                val continueAction = ContinueAction(this, 9)
                val sharedPreferences = getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                // Same cycle as the other tools: a stored 0 becomes 1, 1 becomes 2, and 2 becomes
                // 0, which shows the ad.
                val clickCounter = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
                sharedPreferences.edit().putInt("key_click_counter", clickCounter).apply()
                // An interstitial is shown on every third click
                if (getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE).getInt("key_click_counter", 0) == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(continueAction, 10))
                } else {
                    continueAction.invoke()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }


}
