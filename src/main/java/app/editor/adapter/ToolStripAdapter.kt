/*
 * Feeds the editor's tool strips from the tools list. Each row shows a tool's name and icon
 * resources, and a tap on the row reaches a kind 4 ToolClickListener that carries this adapter and
 * the bound holder.
 */
package app.editor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding

/**
 * Keeps no copy of the list: tools is read on every count and bind, so changes to it appear only
 * after the adapter is notified.
 */
class ToolStripAdapter : RecyclerView.Adapter<ToolStripHolder>() {

  /**
   * Both properties must be assigned before the list is first bound or counted. Reading tools
   * earlier throws UninitializedPropertyAccessException.
   */
  lateinit var tools: MutableList<ToolItem>
  lateinit var editorActivity: EditorImageActivity

  override fun getItemCount(): Int {
    return tools.size
  }

  override fun onBindViewHolder(holder: ToolStripHolder, position: Int) {
    // RecyclerView keeps position below getItemCount, which is tools.size, so the lookup stays in
    // range as long as the list is not changed without notifying the adapter.
    val tool = tools[position]
    holder.binding.txtTool.setText(tool.nameRes)
    holder.binding.imgTool.setImageResource(tool.iconRes)
    // A new listener is set on every bind, so a reused holder never keeps a previous row's
    // listener.
    holder.binding.toolLayout.setOnClickListener(ToolClickListener(4, this, holder))
  }

  /**
   * Every row uses the same layout, so viewType is not read. attachToParent is false because
   * RecyclerView adds the view itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolStripHolder {
    return ToolStripHolder(
      this,
      ItemEditingToolsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )
  }
}
