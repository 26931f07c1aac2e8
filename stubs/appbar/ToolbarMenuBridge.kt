// Stand-in for appcompat's ToolbarActionBar menu click bridge (the action bar's window callback).
package appbar

import androidx.appcompat.view.WindowCallbackWrapper

class ToolbarMenuBridge(@JvmField val actionBar: BridgeActionBar) {
    class BridgeActionBar(@JvmField val windowCallback: WindowCallbackWrapper)
}
