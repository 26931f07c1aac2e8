// Stand-in for appcompat's CascadingMenuPopup delayed submenu switch (posted after a hover).
package deferred

import menu.MenuEntry
import menu.MenuModel
import menu.PopupLevel

class DeferredRunnable(
    val owner: Any, val next: PopupLevel?, val item: MenuEntry, val menu: MenuModel, val kind: Int
) : Runnable {
    override fun run() {}
}
