/*
 * Activity that loads the bitmap from BitmapHelper.sharedBitmap() into a crop view and lets the
 * user pick aspect ratios, rotate or flip, and save. onCreate builds the binding, configures the
 * crop view, attaches an EditorOptionsAdapter whose ratio picks come back through onRatioSelected,
 * and then calls setupViews, which wires the four transform buttons and registers backCallback.
 * The toolbar's home item and onDestroy both use backCallback, so they depend on setupViews having
 * run. Saving goes through a click counter kept in shared preferences that decides whether an
 * interstitial runs before ContinueAction.
 */
package com.telrenix.photoeditor.activities.tools

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import app.editor.adapter.AspectRatioCallback
import app.editor.adapter.ContinueAction
import app.editor.adapter.EditorOptionsAdapter
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.databinding.ActivityCropperToolBinding
import com.telrenix.photoeditor.model.AspectRatioModel
import com.canhub.cropper.CropImageView.CropShape
import com.canhub.cropper.CropImageView.Guidelines
import com.canhub.cropper.CropImageView.ScaleType
import imagefile.BitmapHelper

class CropperToolActivity : BaseToolActivity(), AspectRatioCallback {
    lateinit var binding: ActivityCropperToolBinding
    lateinit var backCallback: ScreenBackCallback
    @JvmField
    var toolAdapter: EditorOptionsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCropperToolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // Any exception during setup is printed and the activity finishes, so the user never sees
        // a partly configured screen.
        try {
            val originalBitmap = BitmapHelper.sharedBitmap()

            binding.cropImageView.run {
                setImageBitmap(originalBitmap)
                guidelines = Guidelines.ON
                cropShape = CropShape.RECTANGLE
                scaleType = ScaleType.FIT_CENTER
                isAutoZoomEnabled = true
                // The crop starts free-form until a ratio is chosen from the list.
                setFixedAspectRatio(false)
            }

            toolAdapter = EditorOptionsAdapter(this, false)
                .apply { entries = this@CropperToolActivity }

           binding.recyclerView.run {
                layoutManager = LinearLayoutManager(
                    this@CropperToolActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                adapter = toolAdapter
            }

            setupViews()
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }


    }

    fun setupViews() {
        // Each button passes its action index to the shared click listener
        binding.apply {
            rotateLeftBtn.setOnClickListener(
                ToolbarClickListener(
                    this,
                    0
                )
            )
            rotateRightBtn.setOnClickListener(
                ToolbarClickListener(
                    this,
                    1
                )
            )
            flipHorizontallyBtn.setOnClickListener(
                ToolbarClickListener(
                    this,
                    2
                )
            )
            flipVerticallyBtn.setOnClickListener(
                ToolbarClickListener(
                    this,
                    3
                )
            )
        }
        // setupViews is the only place backCallback is assigned, so a failure earlier in onCreate
        // leaves it uninitialized.
        backCallback = ScreenBackCallback(this, 10)
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            android.R.id.home -> backCallback.handleOnBackPressed()
            R.id.imgSave -> {
                val continueAction = ContinueAction(this, 7)
                // An interstitial ad is shown on every third click
                val sharedPreferences = getSharedPreferences("photo_editor_app", 0)
                val clickCounter = (sharedPreferences.getInt("key_click_counter", 0) + 1) % 3
                sharedPreferences.edit().putInt("key_click_counter", clickCounter).apply()
                if (getSharedPreferences("photo_editor_app", 0).getInt("key_click_counter", 0) == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(continueAction, 7))
                } else {
                    continueAction.invoke()
                }
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onDestroy() {
        super.onDestroy()
        toolAdapter = null
        // The isInitialized check covers the case where onCreate failed before setupViews, since
        // backCallback would otherwise throw on access.
        if (this::backCallback.isInitialized) backCallback.remove()
        // Binding is assigned before the try block in onCreate, so it is always set here.
        binding.recyclerView.adapter = null
    }

    override fun onRatioSelected(aspectRatioModel: AspectRatioModel) {
        var fixAspectRatio = true
        // A 10×10 model means free-form cropping. Any other pair, such as 16×9, locks the crop box
        // to that ratio.
        if (aspectRatioModel.width == 10 && aspectRatioModel.height == 10) {
            fixAspectRatio = false
        }
        binding.cropImageView.apply {
            setFixedAspectRatio(fixAspectRatio)
            if (fixAspectRatio) {
                setAspectRatio(aspectRatioModel.width, aspectRatioModel.height)
                // The ratio is locked again after setAspectRatio, so the fixed state holds once
                // the new ratio is applied.
                setFixedAspectRatio(true)
            }
        }
    }

    companion object {
        const val NONE = 0
    }
}
