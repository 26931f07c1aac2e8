/*
 * Requests interstitials for slots 0, 1 and 2, one loadInterstitial call per slot.
 */
package com.telrenix.photoeditor.ads

import android.app.Activity

suspend fun Activity.interstitialPreloadCoroutine() {

        (0 until 3).forEach { step ->
            InterstitialAdManager.loadInterstitial(this, step)
        }

}
