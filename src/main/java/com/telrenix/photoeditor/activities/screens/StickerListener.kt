/*
 * Connects sticker and item-selection events to the editor screen. Tapping a text sticker
 * deactivates it and opens `TextToolFragment` filled with that sticker's text data. Choosing a
 * pack position calls `loadStickerPacks` with a number and a name chosen for that position.
 */
package com.telrenix.photoeditor.activities.screens

import listeners.OnItemSelectedListener
import texttool.TextToolFragment
import sticker.Sticker
import sticker.StickerViewListener
import text.TextSticker

class StickerListener(
    val activity: EditorImageActivity,
    val mode: Int
) : OnItemSelectedListener, StickerViewListener {

    override fun onStickerSelected(sticker: Sticker) {
        // Taps on stickers that are not text stickers are ignored.
        if (sticker is TextSticker) {
            sticker.isActive = false
            activity.binding.editorView.handlingSticker = null

            val fragment = TextToolFragment().apply { textStyle = sticker.textData }
            fragment.show(activity.supportFragmentManager, "TextFragment")
            // The fragment gets a fresh listener built with mode 0.
            fragment.listener = StickerListener(activity, 0)
        }
    }

    override fun onItemSelected(position: Int) {
        // Positions 0 to 14 each map to one pack, and any other position loads nothing.
        when (position) {
            0 -> {
                activity.loadStickerPacks(51, "amoji")
            }
            1 -> {
                activity.loadStickerPacks(25, "chicken")
            }
            2 -> {
                activity.loadStickerPacks(28, "child")
            }
            3 -> {
                activity.loadStickerPacks(26, "christmas")
            }
            4 -> {
                activity.loadStickerPacks(20, "cute")
            }
            5 -> {
                activity.loadStickerPacks(30, "emoj")
            }
            6 -> {
                activity.loadStickerPacks(20, "emoji")
            }
            7 -> {
                activity.loadStickerPacks(26, "fruit")
            }
            8 -> {
                activity.loadStickerPacks(24, "heart")
            }
            9 -> {
                activity.loadStickerPacks(29, "love")
            }
            10 -> {
                activity.loadStickerPacks(16, "plant")
            }
            11 -> {
                activity.loadStickerPacks(32, "sticker")
            }
            12 -> {
                activity.loadStickerPacks(20, "sweet")
            }
            13 -> {
                activity.loadStickerPacks(31, "textcolor")
            }
            14 -> {
                activity.loadStickerPacks(46, "textneon")
            }
        }
    }
}
