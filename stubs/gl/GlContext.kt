// Stand-in for the GL context the app opens around CGE calls: the CPU engine needs no GL, so
// making the context current and releasing it have nothing to do.
package gl

class GlContext private constructor() {
    fun makeCurrent() {}

    fun release() {}

    companion object {
        @JvmStatic
        fun create(): GlContext = GlContext()
    }
}
