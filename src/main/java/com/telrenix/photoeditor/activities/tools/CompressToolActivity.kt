/*
 * Compresses one image file, passed by path in the intent, and shows a preview of the result.
 * onCreate checks the path, starts the compression coroutine on a main-thread scope, and connects
 * the quality slider to SeekBarDispatcher. The companion helpers then show the result:
 * copyAndPreview copies it into the cache directory, fits a scaled preview to the image view and
 * fills in both size labels, while showPreview shows a file unscaled. cacheFile is the state these
 * steps share, since saving uses it. onDestroy cancels the scope and clears binding, and the
 * helpers dereference binding with !!, so they must not run after onDestroy.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import com.telrenix.photoeditor.activities.screens.SeekBarDispatcher
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityCompressToolBinding
import dialogs.LinkOpenDialog
import app.editor.adapter.ContinueAction
import app.tabs.ImageTools
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CompressToolActivity : BaseToolActivity() {
    /**
     * Nullable so that onDestroy can release the views. Every access uses !!, so it may only be
     * read between onCreate and onDestroy.
     */
    var binding: ActivityCompressToolBinding? = null
    var imageFile: File? = null
    var cacheFile: File? = null
    lateinit var onBack: ScreenBackCallback

    /**
     * scope is built on this SupervisorJob, so a failing child coroutine does not cancel the
     * others. Cancelling this job stops everything launched in scope.
     */
    val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * The preview bitmap that copyAndPreview sizes to the image view.
     */
    var scaledBitmap: Bitmap? = null
    var dialog: LinkOpenDialog? = null

    companion object {

        const val defaultValue = 0

        /**
         * Shows the no-image message as a centred custom toast from item_toast and hides the
         * progress bar. cacheFile is left unchanged.
         */
        fun showLoadError(activity: CompressToolActivity) {
            val message = activity.getString(R.string.NoImagePleaseSelectAnImage)
            val toast = Toast(activity).apply {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
                view = activity.layoutInflater.inflate(R.layout.item_toast, null).apply {
                    findViewById<TextView>(R.id.toastTextView).text = message
                }
            }
            toast.show()
            activity.binding!!.progressBar.visibility = View.GONE
            return
        }
        /**
         * Shows the decoded file at full size, without the fit-to-view scaling that copyAndPreview
         * does. Only the compressed-size label is updated, and originalSize keeps its old text.
         */
        fun showPreview(activity: CompressToolActivity, file: File) {
            val original = BitmapFactory.decodeFile(file.absolutePath)
            activity.binding!!.imageView.setImageBitmap(original)
            activity.binding!!.compressedSize.text =
                ImageTools.formatFileSize(file.length())
            // Save shares the file compressed at the chosen quality
            activity.cacheFile = file
            activity.binding!!.progressBar.visibility = View.GONE
        }

        /**
         * Copies the file into cacheDir under the same name, writing over any file already there.
         * It then shows a scaled preview decoded from the source file, not from the copy. If the
         * copy throws an IOException, a FailedToLoadImage toast is shown and cacheFile is not
         * touched.
         */
        fun copyAndPreview(activity: CompressToolActivity, file: File) {
            var copy: File? = null
            try {
                val copyFile = File(activity.cacheDir, file.name)
                copy = copyFile
                file.inputStream().use { input ->
                    copyFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: IOException) {
                e.message
                // No copy was made, so the failure message below is shown
                copy = null
            }

            if (copy == null) {
                val message = activity.getString(R.string.FailedToLoadImage)
                val toast = Toast(activity).apply {
                    duration = Toast.LENGTH_SHORT
                    setGravity(Gravity.CENTER, 0, 0)
                    view = activity.layoutInflater.inflate(R.layout.item_toast, null).apply {
                        findViewById<TextView>(R.id.toastTextView).text = message
                    }
                }
                toast.show()
            } else {
                activity.cacheFile = copy
                val original = BitmapFactory.decodeFile(file.absolutePath)
                // The view's current width and height are the bounds, so imageView must already be
                // laid out when this runs.
                val maxWidth = activity.binding!!.imageView.width
                val maxHeight = activity.binding!!.imageView.height
                val width = original.width
                val height = original.height

                // Fit the bitmap inside the preview bounds, keeping its aspect ratio
                var scaledWidth = maxWidth
                var scaledHeight = maxHeight

                // Example: a 4000x3000 image in a 1000x500 view gives fitHeight = 3000*1000/4000 =
                // 750, which is more than 500. So the width becomes 1000*500/750 = 666 and the
                // height stays 500. In a 1000x1000 view the result would be 1000x750.
                if (width >= height) {
                    val fitHeight = height * maxWidth / width
                    if (fitHeight > maxHeight) {
                        scaledWidth = maxWidth * maxHeight / fitHeight
                    } else {
                        scaledHeight = fitHeight
                    }
                } else {
                    // Portrait mirrors the case above: a 3000x4000 image in a 1000x1000 view gives
                    // fitWidth 750, so the preview is 750x1000. Integer division drops any
                    // remainder.
                    val fitWidth = width * maxHeight / height
                    if (fitWidth > maxWidth) {
                        scaledHeight = maxHeight * maxWidth / fitWidth
                    } else {
                        scaledWidth = fitWidth
                    }
                }

                val scaledBitmap = Bitmap.createScaledBitmap(original, scaledWidth, scaledHeight, true)
                activity.scaledBitmap = scaledBitmap
                // The container takes the bitmap's exact size.
                activity.binding!!.imageContainer.layoutParams = LinearLayout.LayoutParams(scaledWidth, scaledHeight)

                activity.binding!!.imageView.setImageBitmap(activity.scaledBitmap)
                // imageFile is the path from the intent, so originalSize measures the input, while
                // compressedSize measures the file passed to this helper.
                activity.binding!!.originalSize.text = ImageTools.formatFileSize(activity.imageFile!!.length())
                activity.binding!!.compressedSize.text = ImageTools.formatFileSize(file.length())
                activity.binding!!.progressBar.visibility = View.GONE
            }
        }
    }
    /**
     * Built when the activity is constructed and attached to the quality slider in onCreate.
     */
    val seekBarListener = SeekBarDispatcher(this, 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompressToolBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        setupToolbar()
        val imagePath = intent.getStringExtra("image_path")
        // A missing extra ends the activity at once, before the progress bar, the slider listener
        // and the back callback are set up.
        if (imagePath == null) {
            val message = getString(R.string.ImageNotFound)
            val toast = Toast(this).apply {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
                view = layoutInflater.inflate(R.layout.item_toast, null).apply {
                    findViewById<TextView>(R.id.toastTextView).text = message
                }
            }
            toast.show()
            finish()
            return
        }
        imageFile = File(imagePath)
        binding!!.progressBar.visibility = View.VISIBLE
        // Runs only after imageFile is set: the preview shows the image compressed at quality 90.
        // The coroutine is cancelled with the scope in onDestroy.
        compressCoroutine()
        binding!!.qualitySeekBar.setOnSeekBarChangeListener(seekBarListener)
        onBack = ScreenBackCallback(this, 9)
        onBackPressedDispatcher.addCallback(this, onBack)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tool, menu)
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        // scope was built on job, so both calls cancel the same work.
        job.cancel()
        scope.cancel()
        binding = null
        imageFile = null
        cacheFile = null
        // Dismissed before the reference is cleared, so the dialog does not stay open after the
        // activity window is gone.
        dialog?.dismiss()
        dialog = null
        // Not set when the activity finished early for a missing image path
        if (::onBack.isInitialized) {
            onBack.remove()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Toolbar up goes through the same callback as the system back button.
            android.R.id.home -> { onBack.handleOnBackPressed(); true }
            R.id.action_save -> {
                val target = ContinueAction(this, 6)
                // Every save goes through InterstitialAdManager first. The ContinueAction reaches
                // it wrapped in AdDismissCallback instead of being called directly.
                InterstitialAdManager.showInterstitial(this, AdDismissCallback(target, 6))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
