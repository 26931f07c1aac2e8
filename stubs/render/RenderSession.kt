// Stand-in for the render session the app opens around CGE calls: the CPU engine needs no GL, so
// beginning and ending a session have nothing to do.
package render

class RenderSession private constructor() {
    fun begin() {}

    fun end() {}

    companion object {
        private val session = RenderSession()

        @JvmStatic
        fun current(): RenderSession = session
    }
}
