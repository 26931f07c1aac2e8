/*
 * Pairs a tool's name and icon resource ids with its model; toString labels them "Tools".
 */
package app.editor.adapter

import com.telrenix.photoeditor.model.EditingToolsModel

data class ToolItem(
    val nameRes: Int,
    val iconRes: Int,
    val tool: EditingToolsModel
) {
    override fun toString(): String {
        return "Tools(name=$nameRes, icon=$iconRes, tool=${tool})"
    }
}
