package touch

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import com.telrenix.photoeditor.activities.tools.AdjustmentToolActivity
import com.telrenix.photoeditor.activities.tools.FilterToolActivity
import imagefile.BitmapHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Compare control of the tool screens: while it is held the original image shows, on release the
 * edited one comes back. kind 1 is the adjustment screen, kind 2 the filter screen.
 */
class ToolTouchListener(val activity: Any, val kind: Int) : View.OnTouchListener {
    // The filter screen's edited preview, kept while the original shows
    private var edited: Drawable? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val pressed = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> false
            else -> return true
        }
        when (kind) {
            1 -> {
                val adjustmentActivity = activity as AdjustmentToolActivity
                adjustmentActivity.binding.gpuImageView.setFilter(
                    if (pressed) GPUImageFilter() else adjustmentActivity.filterGroup
                )
            }
            else -> {
                val filterActivity = activity as FilterToolActivity
                val imageView = filterActivity.binding.imageView
                if (pressed) {
                    edited = imageView.drawable
                    imageView.setImageBitmap(BitmapHelper.sharedBitmap())
                } else if (edited != null) {
                    imageView.setImageDrawable(edited)
                    edited = null
                }
            }
        }
        return true
    }
}
