// Stand-in for the render session the app opens around CGE calls: the CPU engine needs no GL, so
// the session of each thread only counts its open begin()/end() spans.
package render

class RenderSession private constructor() {
    private var depth = 0

    fun begin() {
        depth++
    }

    fun end() {
        if (depth > 0) depth--
    }

    companion object {
        private val sessions = ThreadLocal.withInitial { RenderSession() }

        /** The session of the calling thread. */
        @JvmStatic
        fun current(): RenderSession = sessions.get()!!
    }
}
