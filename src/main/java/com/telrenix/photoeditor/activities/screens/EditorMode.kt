package com.telrenix.photoeditor.activities.screens

/** What the editor's sticker layer is being used for; EditorClickListener reads the ordinal. */
enum class EditorMode {
    STICKER, TEXT
}
