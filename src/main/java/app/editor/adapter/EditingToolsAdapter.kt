/*
 * Shows a fixed list of AdjustmentModel entries, one row per entry. onCreateViewHolder inflates an
 * item_editing_tools row without attaching it to the parent, and onBindViewHolder copies that
 * entry's icon and text into the row. The list is kept exactly as passed in, so the row count
 * always equals its size.
 */
package app.editor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding
import com.telrenix.photoeditor.model.AdjustmentModel

class EditingToolsAdapter(
    adjust: List<AdjustmentModel>
) : RecyclerView.Adapter<EditingToolViewHolder>() {
    val mEditingToolsModels: List<AdjustmentModel> = adjust

    override fun getItemCount(): Int = mEditingToolsModels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditingToolViewHolder {
        val binding: ItemEditingToolsBinding =
            ItemEditingToolsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EditingToolViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EditingToolViewHolder, position: Int) {
        val adjustmentModel: AdjustmentModel = mEditingToolsModels[position]
        val binding: ItemEditingToolsBinding = holder.binding
        binding.imgTool.setImageResource(adjustmentModel.icon)
        binding.txtTool.setText(adjustmentModel.text)
    }
}
