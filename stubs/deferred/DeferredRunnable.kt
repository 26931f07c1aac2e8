// Stand-in for appcompat's CascadingMenuPopup delayed submenu switch (posted after a hover).
package deferred

import menu.MenuEntry
import menu.MenuModel
import menu.PopupLevel

class DeferredRunnable(
    owner: Any, next: PopupLevel?, item: MenuEntry, menu: MenuModel, kind: Int
) : Runnable {
    override fun run() {}
}
