/*
 * Places the shared photo under a selectable frame overlay chosen from 91 bundled webp assets,
 * while position 0 of the frame list launches a gallery pick instead. Because scaleProfile needs a
 * measured container, onCreate either waits for a layout change or, when the container is already
 * laid out with a positive size, calls scaleProfile at once, and it shows a toast when that size
 * is zero. setPreviewBitmap stores the bitmap to edit, displays it and, for a landscape container,
 * narrows the edit frame to the bitmap's height. Saving uses the shared modulo-3 interstitial
 * counter, and onDestroy clears both image views.
 */
package com.telrenix.photoeditor.activities.tools

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import app.editor.adapter.ContinueAction
import app.editor.adapter.ResourceListAdapter
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.activities.screens.SeekBarDispatcher
import com.telrenix.photoeditor.databinding.ActivityProfileToolBinding
import app.dispatch.CallbackDispatcher
import dialogs.CustomToast
import imagefile.BitmapHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.widget.LinearLayout.LayoutParams as PreviewLayoutParams
import listeners.ImageTouchListener
import listeners.OnItemSelectedListener

class ProfileToolActivity : BaseToolActivity(), OnItemSelectedListener {
    lateinit var binding: ActivityProfileToolBinding
    private lateinit var onBackPressedCallback: ScreenBackCallback
    private val frameNames = java.util.ArrayList<String>()
    /**
     * Registered at construction, before the activity starts, as result registration requires;
     * picked results go to CallbackDispatcher.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 16))
    private lateinit var resourceListAdapter: ResourceListAdapter
    /**
     * Assigned only in setPreviewBitmap; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editBitmap: Bitmap
    /**
     * A single listener instance, attached to the frame slider in onCreate.
     */
    private val seekListener = SeekBarDispatcher(this, 8)

    override fun onItemSelected(position: Int) {
        // Position 0 opens the gallery picker
        if (position == 0) {
            val intent = Intent(
                "android.intent.action.PICK"
            ).setType("image/*")
            pickImageLauncher.launch(intent)
            return
        }
        // Position n loads profile/frame_n.webp, e.g. 12 loads frame_12.webp, and replaces the
        // current overlay.
        val newFrame = BitmapHelper.decodeAsset(
            this,
            "profile/frame_$position.webp"
        )
        binding.frameImage.setImageBitmap(newFrame)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityProfileToolBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        setupToolbar()
        val photoBitmap = BitmapHelper.sharedBitmap()
        val originalPhoto = photoBitmap
        val container = binding.previewContainer
        // Scaling needs the container's measured size
        if (!container.isLaidOut || container.isLayoutRequested()) {
            // A missing or pending layout means width and height are not final yet, so the photo
            // goes to a layout-change listener instead of being scaled now.
            container.addOnLayoutChangeListener(
                ToolLayoutChangeListener(
                    this,
                    originalPhoto, 6
                )
            )
        } else {
            val containerWidth = container.width
            val containerHeight = container.height
            if (containerWidth > 0 && containerHeight > 0) {
                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    // scaleProfile runs on the main dispatcher with the measured width and height.
                    scaleProfile(originalPhoto, containerWidth, containerHeight)
                }
            } else {
                val errorMsg = getString(R.string.image_size_error)
                Toast(this).apply {
                    // Duration 0 is Toast.LENGTH_SHORT, and gravity 17 is Gravity.CENTER with no
                    // offset.
                    duration = 0
                    setGravity(17, 0, 0)
                    // Inside apply, this refers to the Toast, so CustomToast.show receives the
                    // inflated layout, its text view, the message and the toast itself.
                    val toastView = layoutInflater.inflate(R.layout.custom_toast_layout, null)
                    CustomToast.show(
                        toastView.findViewById<TextView>(R.id.tvToast),
                        errorMsg,
                        this,
                        toastView
                    )
                }
            }
        }
        binding.editImage.setOnTouchListener(ImageTouchListener(this))
        // frame_1 is the default overlay, matching the index 1 selected in the list below.
        val defaultFrame = BitmapHelper.decodeAsset(this, "profile/frame_1.webp")
        binding.frameImage.setImageBitmap(defaultFrame)
        binding.frameSeekBar.setOnSeekBarChangeListener(seekListener)
        onBackPressedCallback = ScreenBackCallback(this, 22)
        onBackPressedDispatcher.addCallback(
            this,
            onBackPressedCallback
        )
        // Builds names frame_1 through frame_91, the same numbering that onItemSelected uses for
        // asset paths.
        for (i in 1..91) {
            frameNames.add("frame_$i")
        }
        resourceListAdapter = ResourceListAdapter(this, R.drawable.ic_blank, false, this)
        resourceListAdapter.setItems(frameNames)
        binding.frameList.setAdapter(resourceListAdapter)
        resourceListAdapter.setSelectedIndex(1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.saveonly_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both image views drops their references to the frame and edit bitmaps as the
        // screen goes away.
        binding.frameImage.setImageDrawable(null)
        binding.editImage.setImageDrawable(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        if (itemId == android.R.id.home) {
            finish()
        } else if (itemId == R.id.save) {
            val action = ContinueAction(this, 17)
            // Every third save shows an interstitial first
            val sharedPreferences = getSharedPreferences("photo_editor_app", 0)
            // Same shared counter as the other tool screens: a stored 1 becomes 2 and continues at
            // once, while a stored 2 wraps to 0 and goes through the interstitial first.
            val newClickCount = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
            sharedPreferences.edit().putInt("key_click_counter", newClickCount).apply()
            if (getSharedPreferences(
                    "photo_editor_app",
                    0
                ).getInt("key_click_counter", 0) == 0
            ) {
                val adCallback = AdDismissCallback(
                    action, 18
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

    companion object {
        const val pickRequestCode = 0

        @JvmStatic
        fun setPreviewBitmap(activity: ProfileToolActivity, newBitmap: Bitmap) {
            activity.editBitmap = newBitmap
            activity.binding.editImage.setImageBitmap(newBitmap)
            val previewWidth = activity.binding.previewContainer.width
            // Landscape container: size the edit frame to the image height
            if (previewWidth > activity.binding.previewContainer.height) {
                val imageHeight = activity.editBitmap.height
                val layoutParams = PreviewLayoutParams(imageHeight, -1)
                activity.binding.editFrame.setLayoutParams(layoutParams)
            }
        }
    }
}
