/*
 * Constants carry their declaration order as ordinals, so inserting one shifts the ordinal of
 * every later tool.
 */
package com.telrenix.photoeditor.model

/**
 * The editor's tools: the eleven of the main strip, then those of the EFFECT, SQUARE and DRAW
 * panels. NONE means no tool is open.
 */
enum class EditingToolsModel {
    NONE, CROP, FILTER, ADJUST, EFFECT, HSL, STICKER, DRAW, TEXT, SQUARE, RATIO, MIRROR,
    OVERLAY, NEON, MOTION, BG, CUTOUT, BLUR, FRAME, PROFILE, PIXLAB, BLURRING, SPLASH, PAINT, MOSAIC
}
