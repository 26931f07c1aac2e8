/*
 * Binds one saved-image cell and sends its taps to a kind 6 ToolClickListener together with the
 * adapter and this holder.
 */
package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemSaveFileBinding

/**
 * One saved image of "My creations"; a tap opens it in a viewer (ToolClickListener kind 6).
 */
class SaveFileHolder(adapter: SaveFileAdapter, val binding: ItemSaveFileBinding) : RecyclerView.ViewHolder(binding.root) {
    init {
        itemView.setOnClickListener(ToolClickListener(6, adapter, this))
    }
}
