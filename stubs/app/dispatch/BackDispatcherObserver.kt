// Stand-in for ComponentActivity's private lifecycle observer that hands its OnBackPressedDispatcher the window's back dispatcher.
package app.dispatch

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class BackDispatcherObserver(dispatcher: OnBackPressedDispatcher, owner: ComponentActivity) : LifecycleEventObserver {
    /**
     * Does nothing, whereas ComponentActivity's observer, on ON_CREATE, hands the dispatcher the
     * window's back dispatcher.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}
}
