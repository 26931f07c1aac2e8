/*
 * Two values; a when over this type must cover both STICKER and TEXT.
 */
package com.telrenix.photoeditor.activities.screens

/** What the editor's sticker layer is being used for; EditorClickListener acts on it. */
enum class EditorMode {
    STICKER, TEXT
}
