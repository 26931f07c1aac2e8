package app.fragment.strict

import androidx.fragment.app.Fragment

/**
 * Violation reported when the user visible hint is set on a fragment.
 */
class UserVisibleHintViolation(
    fragment: Fragment,
    private val isVisibleToUser: Boolean
) :
    FragmentViolation(
        fragment,
        "Attempting to set user visible hint to " + isVisibleToUser + " for fragment " + fragment
    ) {
}
