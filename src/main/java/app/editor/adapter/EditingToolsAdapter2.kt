package app.editor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding
import n0.B_2
import n0.a0_2

class EditingToolsAdapter2 : B_2() {

  /**
   * Both properties must be assigned before the list is first bound or counted. Reading tools
   * earlier throws UninitializedPropertyAccessException.
   */
  lateinit var tools: ArrayList<ToolItem>
  lateinit var editorActivity: EditorImageActivity

  override fun a(): Int {
    return tools.size
  }

  override fun e(holder: a0_2, position: Int) {
    holder as EditingToolsHolder
    val e = tools[position]
    holder.binding.toolName.setText(e.nameRes)
    holder.binding.toolIcon.setImageResource(e.iconRes)
    // A new listener is set on every bind, so a reused holder never keeps a previous row's
    // listener.
    holder.binding.toolLayout.setOnClickListener(ToolClickListener(4, this, holder))
  }

  override fun f(parent: ViewGroup): a0_2 {
    return EditingToolsHolder(
      this,
      ItemEditingToolsBinding.inflate(LayoutInflater.from(parent.context), parent)
    )
  }
}
