// Stand-in for fragment's transition completion runnable (obfuscated i) run after a cancel.
package androidx.fragment.app

class i_2(private val action: Runnable) : Runnable {
    override fun run() = action.run()
}
