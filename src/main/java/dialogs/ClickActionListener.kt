/*
 * Serves many screens with one click listener class that holds a target object and an action
 * number, fixed at construction. Actions 2, 4 and 5 put a bitmap into EraseToolActivity's static
 * sourceBitmap and launch that screen through the target's pickImageLauncher. Actions 3 and 7
 * filter a bitmap with CGEImageHandler and alternate which of two views gets the result, the other
 * getting BitmapHelper.sharedBitmap(). Action 6 undoes the last paint stroke, and 8 and up clear,
 * reset or mask text fields. Apart from that static field, instances share no state.
 */
package dialogs

import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.view.View
import datepicker.DatePickerAction
import com.telrenix.photoeditor.activities.tools.BackgroundToolActivity
import com.telrenix.photoeditor.activities.tools.BlurSquareToolActivity
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.MotionToolActivity
import com.telrenix.photoeditor.activities.tools.NeonToolActivity
import com.telrenix.photoeditor.activities.tools.PaintToolActivity
import com.telrenix.photoeditor.activities.tools.SplashSquareToolActivity
import imagefile.BitmapHelper
import textinput.ClearableInput
import textinput.InputResetter
import textinput.PasswordToggleField
import perf.PerfTracker
import java.text.MessageFormat
import org.wysaid.nativePort.CGEImageHandler

// The action index selects which handler runs against the captured target.
class ClickActionListener(target: Any, action: Int) : View.OnClickListener {
    val action: Int
    val target: Any

    /**
     * Both fields are vals set once here, so one instance always runs the same handler on the same
     * object.
     */
    init {
        this.target = target
        this.action = action
    }

    override fun onClick(v: View) {
        // Each action casts target to a different type, so a mismatched target and action pair
        // throws ClassCastException.
        when (action) {
            0 -> (target as RatingDialog).dismiss()
            1 -> (target as DatePickerAction).perform()

            // The bitmap reaches the erase screen through a static field. The Intent carries only
            // the "open" tag naming the calling tool.
            2 -> {
                val activity1 = target as BackgroundToolActivity
                activity1.fromGallery = true
                EraseToolActivity.sourceBitmap = activity1.bitmap
                val intent = Intent(activity1, EraseToolActivity::class.java).putExtra("open", "Background")
                // launch starts the erase screen through the activity's result launcher, so any
                // result goes back to that launcher, not to this listener.
                activity1.pickImageLauncher.launch(intent)
            }

            // The flag is flipped before filtering, so successive clicks alternate between the two
            // views. blurIsMain keeps the old value to pick the branch.
            3 -> {
                val activity3 = target as BlurSquareToolActivity
                val blurIsMain = activity3.useMainView
                activity3.useMainView = !blurIsMain
                try {
                    val perfTracker: PerfTracker
                    val resultBitmap: Bitmap?
                    if (blurIsMain) {
                        // binding!! and bitmap!! throw NullPointerException when unset. The catch
                        // prints it with useMainView already flipped, so the next click takes the
                        // other branch.
                        val squareView = activity3.binding!!.squareView
                        val bitmap = activity3.bitmap!!
                        val progress = activity3.binding!!.seekBar.progress.toFloat()
                        // The tracker times only the filter work, from creating the handler to
                        // releasing it.
                        perfTracker = PerfTracker.getInstance()
                        perfTracker.start()
                        val handler = CGEImageHandler()
                        // The handler is loaded from the bitmap, given a filter, processed and
                        // read; the result is taken before release.
                        handler.initWithBitmap(bitmap)
                        // Seekbar progress is divided by 70; for example, progress 35 gives "@blur
                        // lerp 0.5".
                        handler.setFilterWithConfig(MessageFormat.format("@blur lerp {0}", "" + progress / 70.0f))
                        handler.processFilters()
                        resultBitmap = handler.resultBitmap
                        handler.release()
                        perfTracker.stop()
                        // The result goes to the square view and the background gets the shared
                        // bitmap, the reverse of the other branch.
                        squareView.setImageBitmap(resultBitmap!!)
                        activity3.binding!!.backgroundImage.setImageBitmap(BitmapHelper.sharedBitmap())
                    } else {
                        val backgroundImage = activity3.binding!!.backgroundImage
                        val bitmap = activity3.bitmap!!
                        val progress = activity3.binding!!.seekBar.progress.toFloat()
                        perfTracker = PerfTracker.getInstance()
                        perfTracker.start()
                        val handler = CGEImageHandler()
                        handler.initWithBitmap(bitmap)
                        // Same filter string as the first branch; only the receiving views swap.
                        handler.setFilterWithConfig(MessageFormat.format("@blur lerp {0}", "" + progress / 70.0f))
                        handler.processFilters()
                        resultBitmap = handler.resultBitmap
                        handler.release()
                        perfTracker.stop()
                        backgroundImage.setImageBitmap(resultBitmap!!)
                        activity3.binding!!.squareView.setImageBitmap(BitmapHelper.sharedBitmap())
                    }
                    // Runs after either branch, once both views have been updated.
                    activity3.applyBlurFilter()
                } catch (e: Exception) {
                    // On any exception applyBlurFilter is skipped, because it sits after the
                    // branches inside the try.
                    e.printStackTrace()
                }
            }

            // Same hand-off as action 2, tagged "Motion". fromGallery is not set here.
            4 -> {
                val activity4 = target as MotionToolActivity
                // Unlike actions 2 and 5, the bitmap comes from inputBitmap.
                EraseToolActivity.sourceBitmap = activity4.inputBitmap
                val intent = Intent(activity4, EraseToolActivity::class.java).putExtra("open", "Motion")
                activity4.pickImageLauncher.launch(intent)
            }

            // Same hand-off as action 2, tagged "Neon".
            5 -> {
                val activity5 = target as NeonToolActivity
                val bitmap = activity5.currentBitmap
                EraseToolActivity.sourceBitmap = bitmap
                val intent = Intent(activity5, EraseToolActivity::class.java).putExtra("open", "Neon")
                activity5.pickImageLauncher.launch(intent)
            }

            6 -> {
                val pb = (target as PaintToolActivity).binding
                val paintView = pb.paintView
                // Moves the last stroke to the redo list and redraws.
                try {
                    // Set even when there is no stroke to undo.
                    paintView.undoRequested = true
                    val paths = paintView.paths
                    if (paths.size > 0) {
                        // removeAt(size - 1) takes the newest stroke; with an empty list nothing
                        // moves.
                        paintView.undonePaths.add(paths.removeAt(paths.size - 1))
                        val width = paintView.viewWidth
                        val height = paintView.viewHeight
                        // Passes the current size as both old and new dimensions, so the
                        // size-change handling runs without a real resize.
                        paintView.onSizeChanged(width, height, width, height)
                        paths.isEmpty()
                        paintView.invalidate()
                    }
                } catch (e: Exception) {
                    // Any exception ends the undo without logging, possibly with undoRequested
                    // already set.
                    e.message
                }
            }

            // Mirrors action 3, using full desaturation (saturation 0) and no trailing apply call.
            7 -> {
                val activity7 = target as SplashSquareToolActivity
                val splashIsMain = activity7.isFirstLoad
                activity7.isFirstLoad = !splashIsMain
                try {
                    val perfTracker: PerfTracker
                    val resultBitmap: Bitmap?
                    if (splashIsMain) {
                        val squareView = activity7.binding!!.squareView
                        val bitmap = activity7.sourceBitmap
                        perfTracker = PerfTracker.getInstance()
                        perfTracker.start()
                        val handler = CGEImageHandler()
                        handler.initWithBitmap(bitmap)
                        handler.setFilterWithConfig("@adjust saturation 0")
                        handler.processFilters()
                        resultBitmap = handler.resultBitmap
                        handler.release()
                        perfTracker.stop()
                        squareView.setImageBitmap(resultBitmap!!)
                        activity7.binding!!.backgroundImage.setImageBitmap(BitmapHelper.sharedBitmap())
                    } else {
                        val backgroundImage = activity7.binding!!.backgroundImage
                        val bitmap = activity7.sourceBitmap
                        perfTracker = PerfTracker.getInstance()
                        perfTracker.start()
                        val handler = CGEImageHandler()
                        handler.initWithBitmap(bitmap)
                        handler.setFilterWithConfig("@adjust saturation 0")
                        handler.processFilters()
                        resultBitmap = handler.resultBitmap
                        handler.release()
                        perfTracker.stop()
                        backgroundImage.setImageBitmap(resultBitmap!!)
                        activity7.binding!!.squareView.setImageBitmap(BitmapHelper.sharedBitmap())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            8 -> {
                val field = target as ClearableInput
                val editText = field.editText
                if (editText != null) {
                    var mutableInputText: Editable? = editText.text
                    if (mutableInputText != null) {
                        // clear() empties the Editable in place, so text watchers on the EditText
                        // see the change.
                        mutableInputText.clear()
                    }
                    // Runs whenever an EditText exists, even if its text was null.
                    field.onCleared()
                }
            }

            9 -> (target as InputResetter).reset()
            else -> {
                // Every action above 9 lands here.
                val toggleField = target as PasswordToggleField
                // Returns without toggling when there is no password view.
                val cursor = toggleField.passwordView?.selectionEnd ?: return
                // A masked field becomes plain text; a plain field, or one with any other
                // transformation, becomes masked.
                if (toggleField.passwordView != null && toggleField.passwordView?.transformationMethod is PasswordTransformationMethod) {
                    toggleField.passwordView!!.transformationMethod = null
                } else {
                    toggleField.passwordView!!.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Setting transformationMethod can reset the cursor, so the saved selection end is
                // restored. A value of -1 means no selection and is skipped.
                if (cursor >= 0) {
                    toggleField.passwordView!!.setSelection(cursor)
                }
                // Runs after both the toggle and the cursor restore.
                toggleField.refresh()
            }
        }
    }
}
