package app.tabs

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

/**
 * A scroll listener that keeps the TabLayout selection in sync with the RecyclerView
 * while the list is being scrolled.
 *
 * It uses a precomputed `IntArray` of `tabPositions` that maps each tab index → its first
 * adapter-position in the RecyclerView.
 */

class ScrollTabSyncListener(
    val layoutManager: LinearLayoutManager,
    val tabPositions: IntArray,
    val tabLayout: TabLayout
) : RecyclerView.OnScrollListener() {

    /**
     * Set by onScrollStateChanged; onScrolled only changes the tab while this is true, so scroll
     * callbacks that arrive while idle leave the selection alone.
     */
    var isScrolling = false

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        // Only act while the list is scrolling (not when it is idle).
        isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!isScrolling) {
            // Not scrolling, skip.
            return
        }

        // 1) First position reported by the layout manager.
        val firstVisible = layoutManager.findFirstVisibleItemPosition()

        // 2) Determine which tab index this position belongs to:
        //    Walk through tabPositions[i] until we find the range that firstVisible lies within.
        //    If none matches, the first tab is used.
        var targetTabIndex = 0
        // Stops one short of the end because each range ends where the next tab starts;
        // tabPositions must be ascending. Example: tabPositions [0, 5, 12] and firstVisible 7 give
        // tab 1; firstVisible 14 matches no range and keeps tab 0.
        for (i in 0 until tabPositions.size - 1) {
            val startPos = tabPositions[i]
            val endPos = tabPositions[i + 1] // start of the next tab’s items

            // If firstVisible is between [startPos, endPos) then tab i is “current”
            if (firstVisible == startPos || (firstVisible > startPos && firstVisible < endPos)) {
                targetTabIndex = i
                break
            }
        }

        // 3) Update the tab; at the end of the list the last tab is used. The last entry of
        //    tabPositions is the item count (one past the last tab), so the last item is the one
        //    before it and the last tab is the one before that entry.
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val isAtEnd = lastVisible == tabPositions.last() - 1

        if (isAtEnd) {
            tabLayout.setScrollPosition(tabPositions.size - 2, 0f, true)
        } else {
            tabLayout.setScrollPosition(targetTabIndex, 0f, true)
        }
    }
}
