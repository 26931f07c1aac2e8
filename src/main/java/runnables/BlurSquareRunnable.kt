package runnables

import com.telrenix.photoeditor.activities.tools.BlurSquareToolActivity

// Runs one of the Blur Square screen's posted jobs; [kind] selects which one.
class BlurSquareRunnable(private val activity: BlurSquareToolActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Once the blurred background is laid out, the sharp picture goes into the square.
            18 -> activity.binding.squareView.setImageBitmap(activity.bitmap)
        }
    }
}
