/*
 * Shows a row of color swatches built once from the hex strings in ColorCode.colorList and
 * outlines the swatch whose position equals selectedIndex with a highlight stroke, while every
 * other swatch gets a darker stroke. Position 0 is special: its swatch is hidden, and
 * firstItemView appears only when showFirst is true. Each holder is created with a reference back
 * to this adapter.
 */
package app.editor.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.ItemLargeColorSizeBinding
import com.telrenix.photoeditor.editor.data.ColorCode

class LargeColorAdapter(
    private val context: Context,
    private val showFirst: Boolean,
    val listener: ColorPickColorListener
) :
    RecyclerView.Adapter<LargeColorHolder>() {
    val items: ArrayList<ColorItem>
    /**
     * Read only during binding, so assigning it does not redraw anything; rows pick up the new
     * highlight only when they are next bound.
     */
    var selectedIndex = 0

    init {
        items = ArrayList<ColorItem>()
        // Color.parseColor throws IllegalArgumentException on a malformed entry, so one bad string
        // in colorList makes construction fail.
        items.addAll(ColorCode.colorList.map { ColorItem(Color.parseColor(it)) }
            .toMutableList())
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LargeColorHolder, position: Int) {
        val item = items[position]
        holder.binding.colorLayout.setColor(item.color)
        holder.binding.colorLayout.setStrokeColor(
            if (selectedIndex == position) ContextCompat.getColor(
                context,
                R.color.textColorTitle2
            ) else ContextCompat.getColor(context, R.color.colorForegroundDarker)
        )
        // If showFirst is false, row 0 shows neither view, leaving an empty slot.
        if (position == 0) {
            holder.binding.colorLayout.visibility = View.GONE
            holder.binding.firstItemView.visibility = if (showFirst) View.VISIBLE else View.GONE
        } else {
            // Both visibilities are reset here because a recycled holder may last have been bound
            // at position 0.
            holder.binding.colorLayout.visibility = View.VISIBLE
            holder.binding.firstItemView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LargeColorHolder {
        return LargeColorHolder(this, ItemLargeColorSizeBinding.bind(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_large_color_size, parent, false)
        ))
    }
}
