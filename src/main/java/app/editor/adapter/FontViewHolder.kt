/*
 * Holds one font row and, when created, sets a kind-9 ToolClickListener on its root view, passing
 * the adapter first and this holder second.
 */
package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemTextFontBinding

/** A font of the text tool's list; a tap selects it (ToolClickListener kind 9). */
internal class FontViewHolder(
    val adapter: EditorOptionsAdapter,
    val binding: ItemTextFontBinding
) : RecyclerView.ViewHolder(binding.root) {
    init {
        // binding.root is the same view as itemView, so a tap anywhere on the row reaches the
        // listener.
        binding.root.setOnClickListener(ToolClickListener(9, adapter, this))
    }
}
