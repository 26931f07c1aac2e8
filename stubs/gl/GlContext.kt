// Stand-in for the GL context the app opens around CGE calls: the CPU engine needs no GL, so the
// context only marks itself current on the calling thread until released.
package gl

class GlContext private constructor() {
    fun makeCurrent() {
        current.set(this)
    }

    fun release() {
        if (current.get() === this) current.remove()
    }

    companion object {
        private val current = ThreadLocal<GlContext>()

        @JvmStatic
        fun create(): GlContext = GlContext()
    }
}
