package com.telrenix.photoeditor.activities.tools

import h2.c_2
import h2.f_2

class OverlayTabListener(val activity: OverlayToolActivity) : c_2 {
    override fun c(tab: f_2?) {
    }

    override fun a(tab: f_2?) {
    }

    /**
     * Maps the tab position to a blend mode, falls back to SCREEN for unknown positions, then
     * redraws the overlay.
     */
    override fun b(tab: f_2) {
        val tabPosition = tab.b
        activity.currentBlendMode = when (tabPosition) {
            0 -> BlendMode.SCREEN
            1 -> BlendMode.MULTIPLY
            2 -> BlendMode.LIGHTEN
            3 -> BlendMode.DARKEN
            4 -> BlendMode.OVERLAY
            5 -> BlendMode.DODGE
            else -> BlendMode.SCREEN
        }
        activity.updateOverlay()
    }
}
