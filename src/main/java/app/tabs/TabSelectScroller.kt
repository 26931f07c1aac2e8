package app.tabs

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout

/**
 * A TabListener that:
 *  - When a tab is selected, instantly scrolls the RecyclerView so that the first item
 *    of that tab is at the top.
 *
 * Parameters:
 *  - layoutManager: the LinearLayoutManager attached to the RecyclerView
 *  - tabPositions: an IntArray mapping each tab index → its adapter‐position in the RecyclerView
 */

class TabSelectScroller(
    val layoutManager: LinearLayoutManager,
    val tabPositions: IntArray
) : TabLayout.OnTabSelectedListener {
    /**
     * Reselecting the current tab does nothing, so the list stays where it is.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // tab.position indexes tabPositions directly, so the array needs one entry per tab; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        val next = tab.position
        val targetAdapterPosition = tabPositions[next]

        layoutManager.scrollToPositionWithOffset(targetAdapterPosition, 0)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }
}
