// Stand-in for androidx.activity's ComponentActivity back-dispatcher wiring under obfuscated names: q_2.a its lifecycle (a adds an observer), F_2 the OnBackPressedDispatcher, g_2 the observer.
package androidx.activity

class q_2(@JvmField val a: Registry) {
    interface Registry {
        fun a(observer: Any)
    }
}

class F_2

class g_2(dispatcher: F_2, owner: q_2)
