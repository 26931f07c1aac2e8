// Stand-in for fragment's FragmentManager menu provider (obfuscated P): a is the manager, o(item) dispatches an options item.
package androidx.fragment.app

import android.view.MenuItem

class P_2(@JvmField val a: Dispatcher) {
    interface Dispatcher {
        fun o(item: MenuItem): Boolean
    }
}
