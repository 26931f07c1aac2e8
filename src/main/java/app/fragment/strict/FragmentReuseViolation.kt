/*
 * Violation naming the fragment and the earlier ID it is reused with.
 */
package app.fragment.strict

import androidx.fragment.app.Fragment

class FragmentReuseViolation(
    fragment: Fragment,
    private val previousFragmentId: String
) :
    FragmentViolation(
        fragment, "Attempting to reuse fragment " + fragment + " with previous ID "
                + previousFragmentId
    ) {
}
