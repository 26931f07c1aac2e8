/*
 * Groups one slider row's container, SeekbarView and two text views.
 */
package app.adjust

import android.view.View
import android.widget.TextView
import com.telrenix.photoeditor.views.SeekbarView

data class SliderPack(
    val pack: View,
    val seek: SeekbarView,
    val txtTitle: TextView,
    val tv: TextView
)
