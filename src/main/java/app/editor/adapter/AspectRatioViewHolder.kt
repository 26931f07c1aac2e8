/*
 * Wraps one aspect-ratio row and, when created, sets a kind-3 ToolClickListener on it. The
 * listener takes this holder first and the adapter second.
 */
package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemAspectRatioBinding

/**
 * One ratio of EditorOptionsAdapter's aspect-ratio list (mode 1); a tap goes to ToolClickListener
 * kind 3, which takes the holder first and the adapter second.
 */
class AspectRatioViewHolder(val adapter: EditorOptionsAdapter, val binding: ItemAspectRatioBinding) :
    RecyclerView.ViewHolder(binding.root) {

    init {
        // The listener is set once per holder, so it stays in place when RecyclerView rebinds the
        // holder.
        itemView.setOnClickListener(ToolClickListener(3, this, adapter))
    }
}
