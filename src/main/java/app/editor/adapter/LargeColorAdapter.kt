package app.editor.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.ItemLargeColorSizeBinding
import com.telrenix.photoeditor.editor.data.ColorCode
import n0.B_2
import n0.a0_2

/**
 * Position 0 is reserved: it never shows a swatch, only the optional first-item view when
 * showFirst is true.
 */
class LargeColorAdapter(
    private val context: Context,
    private val showFirst: Boolean,
    private val listener: LargeColorPickListener
) :
    B_2() {
    private val items: ArrayList<LargeColorItem>
    private var selectedIndex = 0

    init {
        items = ArrayList<LargeColorItem>()
        // Each colour string becomes one item, in list order; a string Color.parseColor rejects
        // throws here, when the adapter is constructed.
        items.addAll(ColorCode.colorList.map { LargeColorItem(Color.parseColor(it)) }
            .toMutableList())
    }

    override fun a(): Int {
        return items.size
    }

    override fun e(holder: a0_2, position: Int) {
        holder as LargeColorHolder
        val item = items[position]
        holder.binding.colorLayout.setColor(item.color)
        // selectedIndex starts at 0, so the first row is highlighted until the selection changes.
        holder.binding.colorLayout.setStrokeColor(
            if (selectedIndex == position) H.b_2.getColor(
                context,
                R.color.textColorTitle2
            ) else H.b_2.getColor(context, R.color.colorForegroundDarker)
        )
        // Both views are set on every bind because holders are reused, so each branch must undo
        // what the other set.
        if (position == 0) {
            holder.binding.colorLayout.visibility = View.GONE
            holder.binding.firstItemView.visibility = if (showFirst) View.VISIBLE else View.GONE
        } else {
            holder.binding.colorLayout.visibility = View.VISIBLE
            holder.binding.firstItemView.visibility = View.GONE
        }
    }

    override fun f(parent: ViewGroup): a0_2 {
        return LargeColorHolder(this, ItemLargeColorSizeBinding.bind(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_large_color_size, parent, false)
        ))
    }
}
