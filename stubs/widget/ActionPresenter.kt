// Stand-in for appcompat's menu widget internals (MenuItemHoverListener, the action menu presenter, Toolbar's menu item click relay), named as MultiRoleDelegate's leftover menu roles call them.
package widget

import app.dispatch.MultiRoleDelegate
import menu.MenuEntry
import menu.MenuModel
import menu.PresenterCallback

interface ItemHoverListener {
    fun onItemHoverExit(task: MenuModel, r: MenuEntry)

    fun onItemHoverEnter(task: MenuModel, taskStatus: MenuEntry)
}

class ActionPresenter(@JvmField val menu: MenuModel?, @JvmField val callback: PresenterCallback?)

// The toolbar's menu host helper (its menu providers) and its own item click listener.
class ToolbarMenuItemClickRelay(@JvmField val toolbar: RelayToolbar) {
    class RelayToolbar(@JvmField val menuHostHelper: MenuHost, @JvmField val onMenuItemClickListener: Any?)

    class MenuHost(@JvmField val menuProviders: Any)
}
