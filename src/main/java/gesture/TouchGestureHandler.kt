package gesture

import com.telrenix.photoeditor.editor.editor.EditorView

/** Holds the editor view the editor's touch handling works on. */
class TouchGestureHandler {
    var editorView: EditorView? = null
}
