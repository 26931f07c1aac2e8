/*
 * Loads the image file named by the "image_path" intent extra, previews it and records its pixel
 * size, then resizes it to the width and height the user types. Work runs in a main-thread
 * coroutine scope backed by a SupervisorJob, and onDestroy cancels that scope. The loading view is
 * shown before each load or resize and hidden by loadPreview or showErrorToast. The binding is
 * nulled in onDestroy, so every view access after that point relies on the activity being alive.
 */
package com.telrenix.photoeditor.activities.tools

import app.editor.adapter.ContinueAction
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isGone
import base.BaseToolActivity
import base.ScreenBackCallback
import com.bumptech.glide.Glide
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.databinding.ActivityResizeToolBinding
import dialogs.LinkOpenDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

class ResizeToolActivity : BaseToolActivity() {
    var binding: ActivityResizeToolBinding? = null

    /**
     * Filled by loadPreview from the decoded file; both stay 0 until the preview has loaded.
     */
    var imageWidth = 0
    var imageHeight = 0
    var widthValue = 0
    var heightValue = 0
    var widthText = ""
    var heightText = ""

    var imageFile: File? = null
    var progressDialog: LinkOpenDialog? = null

    /**
     * Under a SupervisorJob, one failing child coroutine does not cancel the other children.
     */
    val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Main + job)
    lateinit var onBack: ScreenBackCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResizeToolBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        setupToolbar()

        val imagePath = intent.getStringExtra("image_path")
        if (imagePath != null) {
            imageFile = File(imagePath)
            // The loading view stays visible until loadPreview or showErrorToast hides it.
            binding!!.loadingView.isGone = false

            val file = imageFile!!
            // A missing file only shows the error toast; the input listeners below are still
            // attached.
            if (file.exists()) {
                scope.launch { resizePreviewCoroutine(this@ResizeToolActivity) }
            } else {
                showErrorToast()
            }

            val widthWatcher = ToolTextWatcher(this, 1)
            binding!!.widthInput.addTextChangedListener(widthWatcher)
            val widthEditorAction = ResizeEditorActionListener(this, 1)
            binding!!.widthInput.setOnEditorActionListener(widthEditorAction)

            val heightEditorAction = ResizeEditorActionListener(this, 0)
            binding!!.heightInput.setOnEditorActionListener(heightEditorAction)
            val heightWatcher = ToolTextWatcher(this, 0)
            binding!!.heightInput.addTextChangedListener(heightWatcher)

            onBack = ScreenBackCallback(this, 24)
            onBackPressedDispatcher.addCallback(this, onBack)
        } else {
            // A missing extra ends the screen at once, so onBack is never assigned.
            val message = getString(R.string.error_image)
            val toast = Toast(this)
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.CENTER, 0, 0)
            val view = layoutInflater.inflate(R.layout.layout_custom_toast, null)
            view.findViewById<TextView>(R.id.toast_message).text = message
            toast.setView(view)
            toast.show()
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.continue_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                handled = true
            }

            R.id.itemContinue -> {
                // Unlike the ratio tool, this screen shows the interstitial on every continue
                // click, with no counter.
                val proceedAction = ContinueAction(this, 19)

                InterstitialAdManager.showInterstitial(
                    this,
                    AdDismissCallback(proceedAction, 20)
                )
                handled = true
            }

            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    /**
     * The loading view is shown before the null check, so the failure path must hide it again
     * through showErrorToast.
     */
    fun resizeImage(widthValue: Int, heightValue: Int) {
        binding!!.loadingView.isGone = false
        if (imageFile != null) {
            scope.launch { resizeCoroutine(widthValue, heightValue) }
        } else {
            showErrorToast()
        }
    }

    /**
     * Also hides the loading view, so a failed load or resize leaves no spinner on screen.
     */
    fun showErrorToast() {
        val message = getString(R.string.resize_failed)
        val toast = Toast(this)
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        val view = layoutInflater.inflate(R.layout.layout_custom_toast, null)
        view.findViewById<TextView>(R.id.toast_message).text = message
        toast.setView(view)
        toast.show()
        binding!!.loadingView.isGone = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is built on this job, so cancelling either one stops any running load or
        // resize.
        job.cancel()
        scope.cancel()
        binding = null
        progressDialog?.dismiss()
        progressDialog = null
        // The callback is only registered when an image path was passed in
        if (::onBack.isInitialized) {
            onBack.remove()
        }
        imageFile = null
    }

    companion object {
        const val DEFAULT_RESIZE_MODE = 0

        /**
         * Glide loads the preview asynchronously, while BitmapFactory decodes the whole file on
         * the calling thread just to read its width and height. The loading view is hidden after
         * both calls.
         */
        fun loadPreview(activity: ResizeToolActivity, file: File) {
            val request = Glide.get(activity).requestManagerRetriever
                .get(activity)
                .load(Uri.fromFile(file))
            request.into(activity.binding!!.previewImage)

            val decoded = BitmapFactory.decodeFile(activity.imageFile?.absolutePath)
            activity.imageWidth = decoded.width
            activity.imageHeight = decoded.height

            activity.binding!!.loadingView.isGone = true
        }
    }
}
