/*
 * Runs one of twenty actions, chosen by caseId, against a target that is an adapter or a tool
 * activity. Most cases close a tool screen. They get the edited image, either by drawing a
 * laid-out view into a new ARGB_8888 bitmap or by reading one the tool holds, store it in
 * Photify.sharedBitmap, then set result OK with a "done" Intent and finish. In those cases the
 * shared bitmap is written before setResult and finish, and a failure before them leaves the
 * screen open. Case 0 returns a pixel size, cases 1, 6 and 15 start save or share work, and case
 * 19 validates resize input.
 */
package app.editor.adapter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.telrenix.photoeditor.Photify
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.activities.screens.SaveAndShareJob
import com.telrenix.photoeditor.activities.tools.AdjustmentToolActivity
import com.telrenix.photoeditor.activities.tools.BackgroundToolActivity
import com.telrenix.photoeditor.activities.tools.BlurSquareToolActivity
import com.telrenix.photoeditor.activities.tools.BlurToolActivity
import com.telrenix.photoeditor.activities.tools.CompressToolActivity
import com.telrenix.photoeditor.activities.tools.CropperToolActivity
import com.telrenix.photoeditor.activities.tools.FilterToolActivity
import com.telrenix.photoeditor.activities.tools.FrameToolActivity
import com.telrenix.photoeditor.activities.tools.HslToolActivity
import com.telrenix.photoeditor.activities.tools.MosaicToolActivity
import com.telrenix.photoeditor.activities.tools.MotionToolActivity
import com.telrenix.photoeditor.activities.tools.NeonToolActivity
import com.telrenix.photoeditor.activities.tools.OverlayToolActivity
import com.telrenix.photoeditor.activities.tools.saveFromPaint
import com.telrenix.photoeditor.activities.tools.PaintToolActivity
import com.telrenix.photoeditor.activities.tools.PixToolActivity
import com.telrenix.photoeditor.activities.tools.ProfileToolActivity
import com.telrenix.photoeditor.activities.tools.RatioToolActivity
import com.telrenix.photoeditor.activities.tools.ResizeToolActivity
import com.telrenix.photoeditor.activities.tools.shareCompressedCoroutine
import com.telrenix.photoeditor.activities.tools.SplashSquareToolActivity

import dialogs.CustomToast
import imagefile.BitmapHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs the action selected by caseId against target (an adapter or a tool activity).
class ContinueAction(
    val target: Any,
    val caseId: Int
) :
    () -> Any {

    /**
     * Case 0 returns an Int and every other case returns Unit. Any caseId outside 0 to 19 falls to
     * the else branch. target must have the class that its case casts to, or the cast throws
     * ClassCastException.
     */
    override fun invoke(): Any {
        // Each branch casts target to its own type and never falls into another. Only case 0 and
        // the accepting paths of case 19 return early, and every other path reaches the final
        // return Unit.
        when (caseId) {
            0 -> {

                // getDimensionPixelSize converts the dimension to whole pixels for the current
                // display density.
                return (target as StickerListAdapter).activity.resources.getDimensionPixelSize(R.dimen.dp_9)
            }
            1 -> {

                EditorImageActivity.START_INDEX
                val editorImageActivity = target as EditorImageActivity

                // Nothing in this branch hides the progress indicator again. invoke returns as
                // soon as the job is launched and does not wait for it.
                editorImageActivity.setProgressVisible(true)
                // The progress indicator is shown before the job starts. The new CoroutineScope on
                // Dispatchers.Main is not tied to the activity's lifecycle.
                CoroutineScope(Dispatchers.Main).launch { SaveAndShareJob(editorImageActivity).run() }
            }
            2 -> {

                // The cast sits outside the try below, so a target of the wrong type throws
                // ClassCastException to the caller instead of showing the error Toast. Every case
                // with a try places its cast the same way.
                val adjustmentToolActivity = target as AdjustmentToolActivity

                // The try covers reading the filtered bitmap, storing it, setting the result and
                // finishing, so a failure in any of those steps leaves the activity open and is
                // reported in a long Toast.
                try {

                    Photify.sharedBitmap
                    val binding = adjustmentToolActivity.binding
                    // The image comes from the GPU image with its current filter applied, not from
                    // drawing an on-screen view as most other cases do.
                    val bitmap = binding.gpuImageView.gpuImage.bitmapWithFilterApplied

                    Photify.sharedBitmap = bitmap

                    // -1 is Activity.RESULT_OK. The "done" extra only marks completion and carries
                    // no image data.
                    adjustmentToolActivity.setResult(-1, Intent(
                        adjustmentToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    adjustmentToolActivity.finish()
                } catch (e2: Exception) {
                    e2.printStackTrace()

                    // If the exception has no message, string concatenation makes the text read
                    // "An error occurred: null".
                    Toast.makeText(
                        adjustmentToolActivity,
                        "An error occurred: " + e2.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            3 -> {

                BackgroundToolActivity.sharedBitmap
                val backgroundToolActivity = target as BackgroundToolActivity
                try {

                    Photify.sharedBitmap
                    val viewBinding = backgroundToolActivity.binding
                    // The output size is the view's on-screen size, not the source image's size. A
                    // view that has not been laid out has width or height 0, and createBitmap then
                    // throws IllegalArgumentException. Here that is caught and only logged, so the
                    // activity stays open.
                    val bitmap = Bitmap.createBitmap(
                        viewBinding.b.width,
                        viewBinding.b.height,
                        Bitmap.Config.ARGB_8888
                    )
                    // Drawing the view captures everything it shows at that moment into the new
                    // bitmap.
                    viewBinding.b.draw(Canvas(bitmap))

                    // The edited image goes back through Photify.sharedBitmap, not through the
                    // Intent. It must be assigned before finish() so the caller sees the new
                    // bitmap when the result arrives.
                    Photify.sharedBitmap = bitmap

                    // setResult and finish run only after the capture and the assignment above
                    // succeed. An exception in any earlier step skips both and is only logged.
                    backgroundToolActivity.setResult(
                        -1, Intent(
                            backgroundToolActivity,
                            EditorImageActivity::class.java
                        ).putExtra("done", "done")
                    )
                    backgroundToolActivity.finish()
                } catch (e3: Exception) {

                    e3.printStackTrace()
                }
            }
            4 -> {

                BlurSquareToolActivity.defaultIndex
                val blurSquareToolActivity = target as BlurSquareToolActivity

                try {

                    Photify.sharedBitmap
                    // A null binding makes !! throw NullPointerException inside the try, so it is
                    // logged like any other failure and the activity stays open.
                    val activitySquareToolBinding = blurSquareToolActivity.binding!!

                    val bitmap =
                        Bitmap.createBitmap(
                            activitySquareToolBinding.squareLayout.width,
                            activitySquareToolBinding.squareLayout.height,
                            Bitmap.Config.ARGB_8888
                        )
                    activitySquareToolBinding.squareLayout.draw(Canvas(bitmap))

                    Photify.sharedBitmap = bitmap

                    blurSquareToolActivity.setResult(-1, Intent(
                        blurSquareToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    blurSquareToolActivity.finish()
                } catch (e4: Exception) {

                    e4.printStackTrace()
                }
            }
            5 -> {

                BlurToolActivity.blurredBitmap
                // The image is read from the static BlurToolActivity.blurView, not from this
                // instance's binding, so it is whatever that shared view holds when invoke runs.
                val blurToolActivity = target as BlurToolActivity

                Photify.sharedBitmap
                // This case has no try, so a failure in the blur view or its drawing bitmap
                // propagates to the caller.
                Photify.sharedBitmap = BlurToolActivity.blurView.drawingBitmap

                val intent = Intent(
                    blurToolActivity,
                    EditorImageActivity::class.java
                )
                intent.putExtra("done", "done")
                blurToolActivity.setResult(-1, intent)
                blurToolActivity.finish()
            }
            6 -> {

                val compressToolActivity = target as CompressToolActivity

                // cacheFile is read once into a local, so the null check and the share call use
                // the same value.
                val file = compressToolActivity.cacheFile
                // Without a cached file nothing is launched and no feedback is given.
                if (file != null) {

                    // Unlike the capture cases, this neither sets a result nor finishes the
                    // activity. invoke returns Unit right after the extension call.
                    compressToolActivity.shareCompressedCoroutine(file)
                }
            }
            7 -> {

                CropperToolActivity.NONE
                val cropperToolActivity = target as CropperToolActivity

                try {

                    // A null cropped image is turned into IllegalStateException so the catch below
                    // handles it, leaving the activity open with only a logged trace.
                    val croppedImage = cropperToolActivity.binding.cropImageView.croppedImage
                        ?: throw IllegalStateException("Cropped image is null")
                    Photify.sharedBitmap = croppedImage

                    cropperToolActivity.setResult(-1, Intent(
                        cropperToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    cropperToolActivity.finish()
                } catch (e5: Exception) {

                    e5.printStackTrace()
                }
            }

            8 -> {

                FilterToolActivity.INITIAL_VALUE
                val filterToolActivity = target as FilterToolActivity

                try {

                    val drawable: Drawable? =
                        filterToolActivity.binding.imageView.drawable
                    // A drawable that is not a BitmapDrawable yields null here and ends in the
                    // exception below.
                    val drawable2 = drawable as? BitmapDrawable
                    val bitmap = drawable2?.bitmap
                    if (bitmap == null) {

                        throw IllegalStateException("Unable to get bitmap from ImageView")
                    }

                    // The drawable's own Bitmap is stored and no copy is made here, so it is the
                    // same object the image view displays.
                    Photify.sharedBitmap = bitmap

                    filterToolActivity.setResult(-1, Intent(
                        filterToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    filterToolActivity.finish()
                } catch (e5: Exception) {

                    e5.printStackTrace()
                }
            }
            9 -> {

                FrameToolActivity.INITIAL_VALUE
                val frameToolActivity = target as FrameToolActivity

                try {

                    val frameToolBinding = frameToolActivity.binding
                    // A zero-sized frameContainer makes createBitmap throw inside the try, and
                    // that failure also goes to showError.
                    val image = Bitmap.createBitmap(
                        frameToolBinding.frameContainer.width,
                        frameToolBinding.frameContainer.height,
                        Bitmap.Config.ARGB_8888
                    )
                    frameToolBinding.frameContainer.draw(Canvas(image))

                    Photify.sharedBitmap = image

                    frameToolActivity.setResult(-1, Intent(
                        frameToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    frameToolActivity.finish()
                } catch (e6: Exception) {
                    // Unlike the other capture cases, this failure is reported through showError
                    // rather than only logged.
                    frameToolActivity.showError(e6)
                }
            }
            10 -> {

                HslToolActivity.INITIAL_VALUE
                val hslToolActivity = target as HslToolActivity

                Photify.sharedBitmap
                // With no try here, a drawable that is null or not a BitmapDrawable makes !! throw
                // NullPointerException to the caller, and no result is set.
                Photify.sharedBitmap =
                    (hslToolActivity.binding.imageViewPreview.drawable as? BitmapDrawable)?.bitmap!!

                hslToolActivity.setResult(-1, Intent(
                    hslToolActivity,
                    EditorImageActivity::class.java
                ).putExtra("done", "done"))
                hslToolActivity.finish()
            }
            11 -> {

                val mosaicToolActivity = target as MosaicToolActivity

                val mosaicBinding = mosaicToolActivity.binding
                // effectBitmap is asserted non-null with !! at each use below and nothing catches
                // here, so a null effect bitmap throws NullPointerException to the caller before
                // any result is set.
                val effectBitmap = mosaicToolActivity.effectBitmap
                Photify.sharedBitmap
                mosaicBinding.mosaicView.composeBitmap(
                    effectBitmap!!,
                    BitmapHelper.sharedBitmap()
                )

                // The bitmap stored for the editor is the result of composeBitmap on effectBitmap.
                Photify.sharedBitmap =
                    mosaicToolActivity.binding.mosaicView.composeBitmap(
                        mosaicToolActivity.effectBitmap!!,
                        BitmapHelper.sharedBitmap()
                    )
                mosaicToolActivity.setResult(-1, Intent(
                    mosaicToolActivity,
                    EditorImageActivity::class.java
                ).putExtra("done", "done"))
                mosaicToolActivity.finish()
            }
            12 -> {

                MotionToolActivity.sharedBitmap
                // This capture works like case 3 on imageContainer. A zero-sized container or a
                // drawing failure is only logged, and the activity stays open.
                val motionToolActivity = target as MotionToolActivity

                try {

                    Photify.sharedBitmap
                    val viewBinding = motionToolActivity.binding
                    val bitmap = Bitmap.createBitmap(
                        viewBinding.imageContainer.width,
                        viewBinding.imageContainer.height,
                        Bitmap.Config.ARGB_8888
                    )
                    viewBinding.imageContainer.draw(Canvas(bitmap))

                    Photify.sharedBitmap = bitmap

                    motionToolActivity.setResult(-1, Intent(
                        motionToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    motionToolActivity.finish()
                } catch (e7: Exception) {

                    e7.printStackTrace()
                }
            }
            13 -> {

                val neonToolActivity = target as NeonToolActivity

                val neonToolBinding = neonToolActivity.binding
                // This case has no try. A zero-sized view or a drawing failure propagates to the
                // caller, and no result is set.
                val bitmap = Bitmap.createBitmap(
                    neonToolBinding.layoutNeon.width,
                    neonToolBinding.layoutNeon.height,
                    Bitmap.Config.ARGB_8888
                )
                neonToolBinding.layoutNeon.draw(Canvas(bitmap))

                Photify.sharedBitmap = bitmap

                neonToolActivity.setResult(-1, Intent(
                    neonToolActivity,
                    EditorImageActivity::class.java
                ).putExtra("done", "done"))
                neonToolActivity.finish()
            }
            14 -> {

                OverlayToolActivity.DEFAULT_VALUE
                val overlayToolActivity = target as OverlayToolActivity

                try {

                    Photify.sharedBitmap
                    val viewBinding = overlayToolActivity.binding
                    val bitmap = Bitmap.createBitmap(
                        viewBinding.imageContainer.width,
                        viewBinding.imageContainer.height,
                        Bitmap.Config.ARGB_8888
                    )
                    viewBinding.imageContainer.draw(Canvas(bitmap))

                    Photify.sharedBitmap = bitmap

                    overlayToolActivity.setResult(-1, Intent(
                        overlayToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    overlayToolActivity.finish()
                } catch (e8: Exception) {

                    e8.printStackTrace()
                }
            }
            15 -> {

                // invoke returns as soon as the coroutine is launched and does not wait for
                // saveFromPaint. This branch sets no result and does not call finish.
                val paintToolActivity = target as PaintToolActivity

                // Saving runs on the activity's own scope, and saveFromPaint finishes the
                // work there.
                paintToolActivity.scope.launch { paintToolActivity.saveFromPaint() }
            }
            16 -> {

                PixToolActivity.pickRequestCode
                val pixToolActivity = target as PixToolActivity

                try {

                    Photify.sharedBitmap
                    val viewBinding = pixToolActivity.binding
                    // imagePreview is captured at its current laid-out size. A zero width or
                    // height throws inside the try, and the catch below swallows it.
                    val bitmap = Bitmap.createBitmap(
                        viewBinding.imagePreview.width,
                        viewBinding.imagePreview.height,
                        Bitmap.Config.ARGB_8888
                    )
                    viewBinding.imagePreview.draw(Canvas(bitmap))

                    Photify.sharedBitmap = bitmap

                    pixToolActivity.setResult(-1, Intent(
                        pixToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    pixToolActivity.finish()
                } catch (e: Exception) {

                    // On failure the activity stays open and nothing is logged or shown.
                    e.message
                }
            }
            17 -> {

                ProfileToolActivity.pickRequestCode
                val profileToolActivity = target as ProfileToolActivity

                Photify.sharedBitmap
                val viewBinding = profileToolActivity.binding
                // This case has no try, so a zero-sized view makes createBitmap throw to the
                // caller.
                val bitmap = Bitmap.createBitmap(
                    viewBinding.editFrame.width,
                    viewBinding.editFrame.height,
                    Bitmap.Config.ARGB_8888
                )
                viewBinding.editFrame.draw(Canvas(bitmap))

                Photify.sharedBitmap = bitmap

                profileToolActivity.setResult(-1, Intent(
                    profileToolActivity,
                    EditorImageActivity::class.java
                ).putExtra("done", "done"))
                profileToolActivity.finish()
            }
            18 -> {

                RatioToolActivity.DEFAULT_SELECTION
                val ratioToolActivity = target as RatioToolActivity

                // bitmap1 holds the previous shared bitmap, and the value is then replaced below.
                val bitmap1 = Photify.sharedBitmap
                val viewBinding = ratioToolActivity.binding
                // This case has no try, so a zero-sized view makes createBitmap throw to the
                // caller.
                val bitmap2 = Bitmap.createBitmap(
                    viewBinding.preview.width,
                    viewBinding.preview.height,
                    Bitmap.Config.ARGB_8888
                )
                // The stored image takes the preview's on-screen dimensions, not those of bitmap1.
                viewBinding.preview.draw(Canvas(bitmap2))

                Photify.sharedBitmap = bitmap2

                ratioToolActivity.setResult(-1, Intent(
                    ratioToolActivity,
                    EditorImageActivity::class.java
                ).putExtra("done", "done"))
                ratioToolActivity.finish()
            }
            19 -> {

                val resizeToolActivity = target as ResizeToolActivity

                // binding!! is outside any try, so a null binding throws NullPointerException to
                // the caller before either text is read.
                val resizeToolBinding = resizeToolActivity.binding!!
                // The raw texts are stored on the activity, and the checks below test their length
                // and content.
                resizeToolActivity.heightText =
                    resizeToolBinding.heightInput.text.toString()
                resizeToolActivity.widthText =
                    resizeToolBinding.widthInput.text.toString()

                // These vals have no initializer, so every branch that does not return must assign
                // all four before the call at the end.
                val string: String
                val toast: Toast
                val view: View
                val textView: TextView
                // Both fields are empty, so nothing can be derived and both_valid is shown.
                if (resizeToolActivity.heightText.length == 0 && resizeToolActivity.widthText.length == 0) {
                    string = resizeToolActivity.getString(R.string.both_valid)
                    toast = Toast(resizeToolActivity)
                    // A duration of 0 is Toast.LENGTH_SHORT, and gravity 17 is Gravity.CENTER. The
                    // same settings are repeated in each rejection branch below.
                    toast.duration = 0
                    toast.setGravity(17, 0, 0)
                    // Inflating with a null root gives a detached view without its root layout
                    // parameters. CustomToast.show later receives that view together with the
                    // TextView found inside it.
                    view = resizeToolActivity.layoutInflater.inflate(R.layout.custom_toast_layout, null)
                    textView = view.findViewById(R.id.tvToast) as TextView
                } else {
                    // Only one side was typed, so the missing one is derived from the original
                    // aspect ratio in integer arithmetic. Multiplying before dividing keeps
                    // precision. For example, with originalHeight 3000, originalWidth 4000 and
                    // widthValue 1000, the height is 3000 * 1000 / 4000 = 750. The derivation
                    // reads heightValue and widthValue, not the text just stored. Sizes that fail
                    // the zero and 7000 checks below go on to those checks and their messages.
                    if (resizeToolActivity.heightText.length == 0 || resizeToolActivity.widthText.length == 0) {
                        // Only one side given: derive the other from the original aspect ratio
                        if (resizeToolActivity.heightText.length == 0) {
                            // This is Int arithmetic truncated toward zero. For example,
                            // imageHeight 1000, widthValue 333 and imageWidth 1500 give 333000 /
                            // 1500 = 222. An imageWidth of 0 throws ArithmeticException, and a
                            // very large product can overflow before the division.
                            resizeToolActivity.heightValue =
                                resizeToolActivity.imageHeight * resizeToolActivity.widthValue / resizeToolActivity.imageWidth
                        } else {
                            // The roles are swapped from the line above. imageWidth 4000,
                            // heightValue 600 and imageHeight 3000 give 2400000 / 3000 = 800. An
                            // imageHeight of 0 throws ArithmeticException.
                            resizeToolActivity.widthValue =
                                resizeToolActivity.imageWidth * resizeToolActivity.heightValue / resizeToolActivity.imageHeight
                        }
                        // 1..7000 is inclusive, so 1000 by 750 passes and resizeImage(1000, 750)
                        // runs. A derived side can truncate to 0 and fail here: imageHeight 100,
                        // widthValue 1 and imageWidth 4000 give 100 / 4000 = 0.
                        if (resizeToolActivity.heightValue in 1..7000 && resizeToolActivity.widthValue in 1..7000) {
                            resizeToolActivity.resizeImage(resizeToolActivity.widthValue, resizeToolActivity.heightValue)
                            return Unit
                        }
                    }
                    // A height of exactly "." or a width of exactly "," is rejected with
                    // valid_height_width.
                    if (resizeToolActivity.heightText != "." && resizeToolActivity.widthText != ",") {
                        // From here on, heightValue and widthValue are used as already stored, and
                        // neither text is parsed.
                        val height = resizeToolActivity.heightValue
                        // A zero on either side is rejected with valid_height_width.
                        if (height != 0 && resizeToolActivity.widthValue != 0) {
                            // For example, height 3000 and width 4000 pass both limits below, and
                            // resizeImage(4000, 3000) runs.
                            val width = resizeToolActivity.widthValue
                            // Both sides may be at most 7000, inclusive. If either side is over,
                            // valid_width is shown even when only the height is too large.
                            if (height <= 7000 && width <= 7000) {
                                // resizeImage takes the width first, then the height.
                                resizeToolActivity.resizeImage(width, height)
                                return Unit
                            }
                            // This is reached only when both values are non-zero and at least one
                            // is above 7000, for example 8000 by 500.
                            string = resizeToolActivity.getString(R.string.valid_width)
                            toast = Toast(resizeToolActivity)
                            toast.duration = 0
                            toast.setGravity(17, 0, 0)
                            view = resizeToolActivity.layoutInflater.inflate(R.layout.custom_toast_layout, null)
                            textView = view.findViewById(R.id.tvToast) as TextView
                        } else {
                            // This is reached when either stored value is 0, for example width 0
                            // with height 500.
                            string = resizeToolActivity.getString(R.string.valid_height_width)
                            toast = Toast(resizeToolActivity)
                            toast.duration = 0
                            toast.setGravity(17, 0, 0)
                            view = resizeToolActivity.layoutInflater.inflate(R.layout.custom_toast_layout, null)
                            textView = view.findViewById(R.id.tvToast) as TextView
                        }
                    } else {
                        // This is reached when heightText is exactly "." or widthText is exactly
                        // ",". That check runs before the zero and range checks.
                        string = resizeToolActivity.getString(R.string.valid_height_width)
                        toast = Toast(resizeToolActivity)
                        toast.duration = 0
                        toast.setGravity(17, 0, 0)
                        view = resizeToolActivity.layoutInflater.inflate(R.layout.custom_toast_layout, null)
                        textView = view.findViewById(R.id.tvToast) as TextView
                    }
                }
                // Every rejected input reaches this call with string, toast, view and textView
                // already assigned by its branch.
                CustomToast.show(textView, string, toast, view)
            }
            else -> {

                // This branch repeats case 4 for SplashSquareToolActivity: the square layout is
                // drawn, stored and returned. A null binding or a zero-sized layout throws inside
                // the try and is only logged.
                SplashSquareToolActivity.initialSelection
                val splashSquareToolActivity = target as SplashSquareToolActivity

                try {

                    Photify.sharedBitmap
                    val activitySquareToolBinding = splashSquareToolActivity.binding!!

                    val bitmap =
                        Bitmap.createBitmap(
                            activitySquareToolBinding.squareLayout.width,
                            activitySquareToolBinding.squareLayout.height,
                            Bitmap.Config.ARGB_8888
                        )
                    activitySquareToolBinding.squareLayout.draw(Canvas(bitmap))

                    Photify.sharedBitmap = bitmap

                    splashSquareToolActivity.setResult(-1, Intent(
                        splashSquareToolActivity,
                        EditorImageActivity::class.java
                    ).putExtra("done", "done"))
                    splashSquareToolActivity.finish()
                } catch (e4: Exception) {

                    e4.printStackTrace()
                }
            }
        }
        // Every case that does not return earlier ends here with Unit.
        return Unit
    }
}
