package sticker

/** Told by the editor view when the user taps a sticker or its edit handle. */
interface StickerViewListener {
    fun onStickerSelected(sticker: Sticker)
}
