package app.editor.adapter

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to whole pixels at the display's density, e.g. 5 dp is 15 px at density 3.
 */
fun convertDpToPixel(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
