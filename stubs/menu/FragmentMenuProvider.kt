// Stand-in for the menu provider a FragmentManager adds to its host's menu (fragment 1.4+, newer than the build's fragment): fragmentManager dispatches an options item.
package menu

import android.view.MenuItem

class FragmentMenuProvider(@JvmField val fragmentManager: Dispatcher) {
    interface Dispatcher {
        fun dispatchOptionsItemSelected(item: MenuItem): Boolean
    }
}
