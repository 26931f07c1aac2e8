/*
 * Binds one sticker category cell of the options strip and sends its taps to a kind 7
 * ToolClickListener with the adapter and this holder.
 */
package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemStickerListBinding

/** A sticker category of the strip; a tap loads that pack (ToolClickListener kind 7). */
internal class StickerOptionViewHolder(
    val adapter: EditorOptionsAdapter,
    val binding: ItemStickerListBinding
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.setOnClickListener(ToolClickListener(7, adapter, this))
    }
}
