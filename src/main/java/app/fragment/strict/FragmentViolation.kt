package app.fragment.strict

import androidx.fragment.app.Fragment

/**
 * Base exception type for all fragment violations, with each type of violation having
 * their own detail classes to provide further information.
 */
abstract class FragmentViolation(
    val fragment: Fragment, message: String?
) :
    RuntimeException(message)
