/*
 * Applies the blend mode for the selected overlay tab and then redraws the overlay through
 * updateOverlay.
 */
package com.telrenix.photoeditor.activities.tools

import androidx.core.graphics.BlendModeCompat as BlendMode
import com.google.android.material.tabs.TabLayout

class OverlayTabListener(val activity: OverlayToolActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Positions 0 to 5 pick SCREEN, MULTIPLY, LIGHTEN, DARKEN, OVERLAY and COLOR_DODGE in that
     * order; any other position falls back to SCREEN.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        val tabPosition = tab.position
        activity.currentBlendMode = when (tabPosition) {
            0 -> BlendMode.SCREEN
            1 -> BlendMode.MULTIPLY
            2 -> BlendMode.LIGHTEN
            3 -> BlendMode.DARKEN
            4 -> BlendMode.OVERLAY
            5 -> BlendMode.COLOR_DODGE
            else -> BlendMode.SCREEN
        }
        activity.updateOverlay()
    }
}
