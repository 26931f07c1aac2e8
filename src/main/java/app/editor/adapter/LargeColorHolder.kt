/*
 * Holds one LargeColorAdapter swatch. Its init sets a kind-1 ToolClickListener once per holder,
 * taking the adapter first and the holder second, and the listener is kept when the holder is
 * rebound.
 */
package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemLargeColorSizeBinding

/**
 * One swatch of LargeColorAdapter; a tap selects it (ToolClickListener kind 1).
 */
class LargeColorHolder(val adapter: LargeColorAdapter, val binding: ItemLargeColorSizeBinding) :
    RecyclerView.ViewHolder(binding.root) {

    init {
        itemView.setOnClickListener(ToolClickListener(1, adapter, this))
    }
}
