/*
 * Receives the AspectRatioModel picked from the editor's aspect-ratio list.
 */
package app.editor.adapter

import com.telrenix.photoeditor.model.AspectRatioModel

/**
 * Told by the aspect-ratio list (EditorOptionsAdapter mode 1) which ratio was picked.
 */
interface AspectRatioCallback {
    fun onRatioSelected(aspectRatioModel: AspectRatioModel)
}
