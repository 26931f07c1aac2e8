package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding

/**
 * One tool of the adjustment strip (EditingToolsAdapter). Taps are read by the list's
 * AdjustmentItemListener.
 */
class EditingToolViewHolder(val binding: ItemEditingToolsBinding) : RecyclerView.ViewHolder(binding.root)
