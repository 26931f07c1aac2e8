package com.telrenix.photoeditor.activities.tools

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import base.BaseToolActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.databinding.ActivityMotionToolBinding
import dialogs.ClickActionListener
import app.dispatch.CallbackDispatcher
import app.editor.adapter.ContinueAction
import com.telrenix.photoeditor.activities.screens.AdDismissCallback
import androidx.activity.result.contract.ActivityResultContracts
import imagefile.BitmapHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.tabs.ImageTools
import java.io.IOException
import kotlin.math.cos
import kotlin.math.sin

/**
 * MotionToolActivity
 *
 * Applies a motion trail effect: the trail bitmap is drawn repeatedly along the chosen
 * angle over a copy of the input bitmap, and the result is shown to the user.
 */
class MotionToolActivity : BaseToolActivity() {

    var inputBitmap: Bitmap? = null
    var trailBitmap: Bitmap? = null
    lateinit var binding: ActivityMotionToolBinding

    lateinit var onBackPressedCallback: OnBackPressedCallback

    var baseAngle: Double = 0.0

    var transformMatrix: Matrix? = null
    var inverseMatrix: Matrix? = null
    var drawingEnabled = false

    var frameIndex = 0
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 12))

    private var angleRadians: Double = Math.toRadians(30.0) // Default 30°
    var trailSteps: Int = 2                        // Shadow copies
    var trailAlpha: Int = 200                 // Trail alpha (0–255)

    companion object {
        var sharedBitmap: Bitmap? = null

        /**
         * This also sets inputBitmap. Drawing stays disabled until sourceImageView finishes its
         * next global layout, and only then is trailBitmap set.
         */
        fun displayImage(activity: MotionToolActivity, bitmap: Bitmap) {
            activity.inputBitmap = bitmap

            activity.binding.imageContainer.layoutParams =
                LinearLayout.LayoutParams(bitmap.width, bitmap.height)
            activity.binding.sourceImageView.scaleType = ImageView.ScaleType.FIT_CENTER

            // Show the original bitmap initially
            activity.binding.originalImageView.setImageBitmap(activity.inputBitmap)

            activity.binding.sourceImageView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself, so this runs once per displayImage call.
                    activity.binding.sourceImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The trail source is the same bitmap as the input. drawMotionAt relies on
                    // this being non-null whenever drawingEnabled is true.
                    activity.trailBitmap = bitmap
                    activity.drawingEnabled = true
                }
            })
            // Once laid out, the person is cut out of the photo as the trail source
            activity.binding.imageViewTouch.viewTreeObserver.addOnGlobalLayoutListener(MotionLayoutListener(activity, bitmap))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMotionToolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        // ---- Try/Catch around init to catch any layout/wiring issue ----
        try {
            setupSeekBars()
            applyMotionEffect(BitmapHelper.sharedBitmap())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_text_tool, menu)
        return true
    }

    /**
     * Scales the source bitmap to the image view once that view has been laid out.
     */
    private fun applyMotionEffect(source: Bitmap) {
        val view = binding.sourceImageView

        // Check if imageView is ready (has valid width/height)
        if (!view.isLaidOut || view.isLayoutRequested) {
            // View not measured yet: use a one-shot layout listener
            val listener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Remove the listener after first valid layout
                    view.removeOnLayoutChangeListener(this)

                    val viewWidth = view.width
                    val viewHeight = view.height
                    // A zero-sized view would give a zero ratio, so the hint toast is shown
                    // instead of scaling.
                    if (viewWidth > 0 && viewHeight > 0) {
                        // Scale the bitmap to the view and show it
                        CoroutineScope(Dispatchers.Main).launch {
                            // Taking the smaller ratio keeps the aspect ratio and fits both sides
                            // inside the view. For example, a 1080x1500 view and a 2000x1000
                            // source give min(0.54, 1.5) = 0.54, which scales to 1080x540.
                            val ratio = minOf(
                                viewWidth.toFloat() / source.width,
                                viewHeight.toFloat() / source.height
                            )
                            // Each side is clamped to at least 1 because createScaledBitmap
                            // rejects a zero or negative size, which a very thin source could
                            // produce after truncation.
                            val scaled = Bitmap.createScaledBitmap(
                                source,
                                (source.width * ratio).toInt().coerceAtLeast(1),
                                (source.height * ratio).toInt().coerceAtLeast(1),
                                true
                            )
                            displayImage(this@MotionToolActivity, scaled)
                        }
                    } else {
                        // Still not valid → show hint
                        val message = getString(R.string.msg_pick_mask)
                        val toast2 = Toast(this@MotionToolActivity)
                        toast2.duration = Toast.LENGTH_SHORT
                        toast2.setGravity(Gravity.CENTER, 0, 0)

                        val view = layoutInflater.inflate(R.layout.toast_layout, null)
                        view.findViewById<TextView>(R.id.toast_text).text = message

                        toast2.view = view
                        toast2.show()
                    }
                }
            }

            view.addOnLayoutChangeListener(listener)

        } else {
            // Already laid out: run now
            val viewWidth = view.width
            val viewHeight = view.height
            if (viewWidth > 0 && viewHeight > 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    val ratio = minOf(
                        viewWidth.toFloat() / source.width,
                        viewHeight.toFloat() / source.height
                    )
                    val scaled = Bitmap.createScaledBitmap(
                        source,
                        (source.width * ratio).toInt().coerceAtLeast(1),
                        (source.height * ratio).toInt().coerceAtLeast(1),
                        true
                    )
                    displayImage(this@MotionToolActivity, scaled)
                }
            } else {
                val message = getString(R.string.msg_pick_mask)
                val toast2 = Toast(this)
                toast2.duration = Toast.LENGTH_SHORT
                toast2.setGravity(Gravity.CENTER, 0, 0)

                val view = layoutInflater.inflate(R.layout.toast_layout, null)
                view.findViewById<TextView>(R.id.toast_text).text = message

                toast2.view = view
                toast2.show()
            }
        }
    }

    /**
     * Stops the image-segmentation analyzer and releases view and callback references.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Any failure during cleanup is printed, so the rest of onDestroy never throws.
        try {
            // Stop the segmentation analyzer to free native memory
            try {
                // An IOException from stop() is swallowed so the view cleanup below still runs.
                ImageTools.segmentationAnalyzer?.stop()
            } catch (e: IOException) {
                e.message
            }

            // Clear any matrix references
            transformMatrix = null
            inverseMatrix = null

            // Detach images from views
            binding.resultImageView.setImageDrawable(null)
            binding.sourceImageView.setImageDrawable(null)

            // Remove the registered back press callback
            if (::onBackPressedCallback.isInitialized) {
                onBackPressedCallback.remove()
            }
        } catch (e: Exception) {
            // Print stack trace in case of any unexpected errors
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Handle back navigation — same as pressing the system back button
                onBackPressedDispatcher.onBackPressed()
                true
            }

            R.id.action_done -> {
                // Handle the "Done" or confirmation action
                val onFinished = ContinueAction(this, 12)
                val editor = getSharedPreferences("photo_editor_app", MODE_PRIVATE)
                // This shares the key with the other tool activities, so the three-click cycle
                // counts Done presses across tools, not per screen.
                val newCount = (editor.getInt("key_click_counter", 0) + 1) % 3
                editor.edit().putInt("key_click_counter", newCount).apply()

                val updatedClickCount =
                    getSharedPreferences("photo_editor_app", MODE_PRIVATE)
                        .getInt(
                            "key_click_counter", 0
                        )

                if (updatedClickCount == 0) {
                    InterstitialAdManager.showInterstitial(this, AdDismissCallback(onFinished, 13))
                } else {
                    onFinished()
                }

                true
            }

            else -> {
                // Pass unhandled items to the superclass
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun setupSeekBars() {

        // The steps bar ranges 0–50, angle 0–360 and opacity 0–100. The handlers receive these raw
        // progress values.
        binding.stepsSeekBar.max = 50
        binding.stepsSeekBar.setOnSeekBarChangeListener(
            SeekBarListener(1, MotionSeekHandler(this, 0))
        )

        binding.angleSeekBar.max = 360
        binding.angleSeekBar.setOnSeekBarChangeListener(
            SeekBarListener(1, MotionSeekHandler(this, 1))
        )

        binding.opacitySeekBar.max = 100
        binding.opacitySeekBar.setOnSeekBarChangeListener(
            SeekBarListener(1, MotionSeekHandler(this, 2))
        )


        onBackPressedCallback = ScreenBackCallback(this, 17)

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        binding.actionButton.setOnClickListener(ClickActionListener(this, 4))
    }

    /**
     * Every touch event, including each move, redraws the whole effect and is consumed. The touch
     * coordinates do not affect the result.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            drawMotionAt(it.x, it.y)
        }
        return true
    }
    fun drawMotionAt(viewX: Float, viewY: Float) {
        // The angle comes from baseAngle on every draw and is used as radians, so the 30° initial
        // value is always replaced.
        angleRadians = baseAngle


        // Touches are ignored until displayImage has run and sourceImageView has finished its next
        // layout.
        if (!drawingEnabled) return

        try {
            // Create a mutable working copy of the input bitmap
            val working = inputBitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return

            // Prepare canvas
            val canvas = Canvas()
            canvas.setBitmap(working)

            val src = trailBitmap!!
            val alpha = trailAlpha

            // Semi-transparent copy of the trail bitmap
            val temp = Bitmap.createBitmap(
                src.width, src.height, Bitmap.Config.ARGB_8888
            )
            val tempCanvas = Canvas(temp)
            // Paint alpha ranges 0–255, so trailAlpha directly sets how opaque each trail
            // copy is.
            val paint = Paint().apply {
                this.alpha = alpha

            }
            tempCanvas.drawBitmap(src, 0f, 0f, paint)

            // Shift image along motion direction
            val dx = cos(angleRadians)
            val dy = sin(angleRadians)

            if (trailSteps > 0) {
                // Integer division keeps the total trail length near 180 dp whatever the step
                // count. For example, with 2 steps L = 90, at density 3 Ls = 270 px, and the
                // farthest copy sits 540 px away. Zero steps skips this to avoid dividing by zero.
                val L = 180 / trailSteps
                val Ls = (L * Resources.getSystem().displayMetrics.density).toInt()

                // Draw trail steps
                for (k in trailSteps downTo 1) {
                    val offsetX = k * Ls * dx
                    // Y is negated because canvas y grows downward, so a positive angle shifts the
                    // trail upward.
                    val offsetY = -k * Ls * dy
                    canvas.drawBitmap(temp, offsetX.toFloat(), offsetY.toFloat(), null)
                }
            }


            // The unfaded bitmap is drawn last at the origin so it sits on top of the trail.
            canvas.drawBitmap(trailBitmap!!, 0f, 0f, null)

            binding.resultImageView.setImageBitmap(working)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
