package app.editor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding

/** A row of the editor's tool strips; EditingToolsAdapter2 binds it and sets its click. */
class EditingToolsHolder(
    val adapter: EditingToolsAdapter2,
    val binding: ItemEditingToolsBinding
) : RecyclerView.ViewHolder(binding.root)
