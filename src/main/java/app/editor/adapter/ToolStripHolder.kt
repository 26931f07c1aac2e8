package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding

/** A row of the editor's tool strips; ToolStripAdapter binds it and sets its click. */
class ToolStripHolder(
    val adapter: ToolStripAdapter,
    val binding: ItemEditingToolsBinding
) : RecyclerView.ViewHolder(binding.root)
