/*
 * Turns full-screen ad callbacks into app actions, and kind decides how target is read. For kind
 * 1, target is the StartingScreenActivity: showing the ad sets its adLoaded flag, and closing the
 * ad or failing to show it drops appOpenAd and opens the home screen. For any other kind, target
 * must be a no-argument function, which runs after the parent callback when the ad closes or fails
 * to show; a show event only reaches the parent. A target of the wrong type for its kind throws
 * ClassCastException when the callback fires.
 */
package com.telrenix.photoeditor.activities.screens

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

// Runs the given action once a full-screen ad is closed or could not be shown.
class AdDismissCallback(
    val target: Any,
    val kind: Int,
) : FullScreenContentCallback() {

    /**
     * The super call is written as an argument, so it runs first and the target action runs only
     * after it returns; kind 8 goes through handleAdDismissed, which behaves the same as afterAd.
     */
    override fun onAdDismissedFullScreenContent() {
        when (kind) {
            0 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            1 -> {
                val activity = target as StartingScreenActivity
                // Kind 1 skips the parent callback and resets the activity's ad state first, so
                // the activity no longer holds the closed ad when openHomeScreen runs.
                activity.appOpenAd = null
                activity.adLoaded = false
                activity.openHomeScreen()
            }

            2 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            3 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            4 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            5 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            6 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            7 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            8 -> handleAdDismissed(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            9 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            10 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            11 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            12 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            13 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            14 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            15 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            16 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            17 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            18 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            19 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            20 -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
            else -> afterAd(super.onAdDismissedFullScreenContent(), target as () -> Unit)
        }
    }

    /**
     * Works like the close path: adError goes only to the parent callback, and each kind other
     * than 1 then runs target.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        when (kind) {
            0 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            1 -> {
                val activity = target as StartingScreenActivity
                // Unlike the close path, adLoaded is not reset here; it is set true only in
                // onAdShowedFullScreenContent, so a failed show leaves whatever value it had
                // before.
                activity.appOpenAd = null
                activity.openHomeScreen()
            }

            2 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            3 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            4 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            5 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            6 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            7 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            8 -> handleAdDismissed(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            9 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            10 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            11 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            12 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            13 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            14 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            15 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            16 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            17 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            18 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            19 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            20 -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
            else -> afterAd(super.onAdFailedToShowFullScreenContent(adError), target as () -> Unit)
        }
    }

    override fun onAdShowedFullScreenContent() {
        when (kind) {
            // Only kind 1 records the show, and it does so in place of the parent callback; no
            // kind runs its action here.
            1 -> (target as StartingScreenActivity).adLoaded = true
            else -> super.onAdShowedFullScreenContent()
        }
    }

    /**
     * superCallback is never read; it exists so the caller's super call is evaluated before action
     * is invoked.
     */
    private fun handleAdDismissed(superCallback: Unit, action: () -> Unit) {
        action.invoke()
    }

    /**
     * Used by every kind except 1 and 8; like handleAdDismissed, it ignores the Unit argument.
     */
    private fun afterAd(superCallback: Unit, action: () -> Unit) {
        action.invoke()
    }
}
