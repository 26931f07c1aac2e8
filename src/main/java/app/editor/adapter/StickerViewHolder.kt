/*
 * Binds one sticker cell of the grid and sends its taps to a kind 8 ToolClickListener with the
 * adapter and this holder.
 */
package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemStickerListBinding

/** A sticker of the grid; a tap adds it to the editor (ToolClickListener kind 8). */
class StickerViewHolder(
    val adapter: StickerListAdapter,
    val binding: ItemStickerListBinding
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.setOnClickListener(ToolClickListener(8, adapter, this))
    }
}
