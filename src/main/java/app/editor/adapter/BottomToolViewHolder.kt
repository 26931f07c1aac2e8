/*
 * Wraps one bottom-tool row and, when created, sets a kind-0 ToolClickListener on it. Unlike kind
 * 3, this passes the adapter first and the holder second.
 */
package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding

/**
 * One option of EditorOptionsAdapter's bottom tool list (mode 0); a tap goes to ToolClickListener
 * kind 0.
 */
class BottomToolViewHolder(val adapter: EditorOptionsAdapter, val binding: ItemEditingToolsBinding) :
    RecyclerView.ViewHolder(binding.root) {

    init {
        itemView.setOnClickListener(ToolClickListener(0, adapter, this))
    }
}
