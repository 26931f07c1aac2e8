// Stand-in for androidx.fragment's FragmentStrictMode.Policy (fragment 1.4+, newer than the build's fragment).
package app.fragment.strict

class FragmentStrictPolicy {
    companion object {
        @JvmField
        val defaultPolicy = FragmentStrictPolicy()
    }
}
