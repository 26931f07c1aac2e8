/*
 * Sizes a colour swatch cell. Both styles make it a small_color_size square with 5-pixel margins
 * and differ only in the corner radius.
 */
package app.editor.adapter

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.ItemSmallColorSizeBinding

/**
 * One brush swatch of SmallColorAdapter. Its size and corners follow the screen's mode.
 */
class SmallColorHolder(val adapter: SmallColorAdapter, val binding: ItemSmallColorSizeBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /** A square swatch of small_color_size with rounded corners. */
    fun applyDefaultStyle() {
        val size = binding.colorLayout.resources.getDimension(R.dimen.small_color_size).toInt()
        // Margins are in raw pixels, and the new LayoutParams replaces whatever the cell had
        // before.
        binding.colorLayout.layoutParams = LinearLayout.LayoutParams(size, size).apply { setMargins(5, 5, 5, 5) }
        // The 8 is passed as is, while applyFullStyle divides its radius by the density.
        binding.colorLayout.setCornerRadius(8)
    }

    /** A round swatch of small_color_size (Paint, Collage). */
    fun applyFullStyle() {
        val size = binding.colorLayout.resources.getDimension(R.dimen.small_color_size).toInt()
        binding.colorLayout.layoutParams = LinearLayout.LayoutParams(size, size).apply { setMargins(5, 5, 5, 5) }
        // Half the side after dividing by the density. For example, a 96 px swatch at density 3.0
        // gives 96 / 3 / 2 = 16.
        binding.colorLayout.setCornerRadius((size / binding.colorLayout.resources.displayMetrics.density / 2).toInt())
    }
}
