// Stand-in for androidx.fragment's strictmode TargetFragmentUsageViolation (fragment 1.4+, newer than the build's fragment); it extends the app's FragmentViolation, so it is in that package.
package app.fragment.strict

import androidx.fragment.app.Fragment

abstract class TargetFragmentUsageViolation(fragment: Fragment, message: String?) : FragmentViolation(fragment, message)
