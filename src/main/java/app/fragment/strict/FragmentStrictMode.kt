/*
 * Helpers for fragment violations. reportFragmentReuse builds a reuse violation, passes it to
 * logViolation, then calls findPolicy without using its result. logViolation only touches the
 * violation when FragmentManager debug logging is enabled.
 */
package app.fragment.strict

import android.util.Log
import androidx.fragment.app.Fragment

object FragmentStrictMode {
    val defaultPolicy: FragmentStrictPolicy = FragmentStrictPolicy.defaultPolicy

    fun reportFragmentReuse(
        fragment: Fragment,
        previousFragmentId: String
    ) {
        val violation: FragmentViolation = FragmentReuseViolation(fragment, previousFragmentId)
        logViolation(violation)
        findPolicy(fragment)
    }

    // Walks up the parent fragments; the default policy is always returned.
    fun findPolicy(fragment: Fragment?): FragmentStrictPolicy {
        var current: Fragment? = fragment
        while (current != null) {
            // parentFragmentManager throws IllegalStateException for a fragment that is not added,
            // hence the isAdded check.
            if (current.isAdded) {
                current.parentFragmentManager
            }
            current = current.parentFragment
        }
        return defaultPolicy
    }

    fun logViolation(violation: FragmentViolation) {
        if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
            violation.fragment
        }
    }
}
