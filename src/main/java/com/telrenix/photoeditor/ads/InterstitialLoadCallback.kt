/*
 * Load callback that fills slot index of InterstitialAdManager.interstitialAds with the loaded ad,
 * or sets that slot to null on failure so it holds no earlier ad afterwards.
 */
package com.telrenix.photoeditor.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(private val index: Int) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        InterstitialAdManager.interstitialAds[index] = ad
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        InterstitialAdManager.interstitialAds[index] = null
        error.message
    }
}
