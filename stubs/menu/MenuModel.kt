// Stand-in for appcompat's menu internals (MenuBuilder, SubMenuBuilder, MenuItemImpl, the presenter and menu callbacks, CascadingMenuPopup), named as MultiRoleDelegate's leftover menu roles call them.
package menu

import android.os.Handler
import android.view.MenuItem
import app.dispatch.MultiRoleDelegate

open class MenuModel {
    fun rootMenu(): MenuModel = this

    fun close(closeAllMenus: Boolean) {}
}

/**
 * Inherits rootMenu, which here returns the submenu itself, unlike appcompat's SubMenuBuilder,
 * which returns its parent menu's root menu.
 */
class SubMenuModel(@JvmField val parentMenu: MenuModel) : MenuModel()

class MenuEntry

interface PresenterCallback {
    fun onCloseMenu(findTask: MenuModel, executeSync: Boolean)

    fun onOpenSubMenu(newTask: MenuModel): Boolean
}

interface MenuModelCallback {
    fun onMenuItemSelected(task: MenuModel, item: MenuItem): Boolean

    fun onMenuModeChange(task: MenuModel)
}

class PopupLevel(@JvmField val menu: MenuModel)

class CascadingPopup(@JvmField val subMenuHoverHandler: Handler) {
    @JvmField
    val showingMenus = ArrayList<PopupLevel>()
}
