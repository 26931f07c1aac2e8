package app.fragment.strict

import androidx.fragment.app.Fragment

/**
 * Violation reported when a target fragment with a request code is set on a fragment.
 */
class TargetFragmentViolation(
    fragment: Fragment,
    private val targetFragment: Fragment,
    private val requestCode: Int
) :
    TargetFragmentUsageViolation(
        fragment, "Attempting to set target fragment " + targetFragment + " with request code "
                + requestCode + " for fragment " + fragment
    ) {
}
